/*
 * Handles interfaces keyed "jktransferget": forwards a request as a GET and returns the response
 * body unchanged, with no JSON mapping. The URL is cclj with ${name.url} placeholders filled from
 * the Spring Environment, or blanked when the property is missing. The query string carries the
 * token pair and every entry of param except "token".
 */
package cn.syvatec.zdygj.core.service.jkzh;

import cn.syvatec.zdygj.core.ex.AppException;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkDO;
import cn.syvatec.zdygj.core.service.HttpClientService;

import com.alibaba.fastjson.JSONObject;
import com.google.common.net.UrlEscapers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpGet;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class GetTransferServiceImpl implements JkzhService{

    @Autowired
    private HttpClientService httpClientService;
    @Autowired
    private Environment env;

    private static final String PARAMETER = "\\$\\{(\\w+\\.url)\\}";

    @Override
    public String getKey() {
        return "jktransferget";
    }
    @Override
    public String getJkReturnJson(ZdyjkDO zdyjkDO, JSONObject crObject, String tokenValue, String tokenName, Map param) {
        Pattern pattern = Pattern.compile(PARAMETER);
        Matcher matcher = pattern.matcher(zdyjkDO.getCclj());
        //请求路径
        String url = zdyjkDO.getCclj();
        while (matcher.find()) {
            //处理系统输出参数
            url = url.replace(matcher.group(0), StringUtils.isNotBlank(env.getProperty(matcher.group(1)))?env.getProperty(matcher.group(1)):"");
        }
        //请求头参数
        List<Map> paramList =new ArrayList<>();
        // The token pair is added only when both name and value are non-blank, and it always comes
        // first in the query string.
        if(StringUtils.isNoneBlank(tokenValue,tokenName)){
            Map paramMap =new HashMap();
            paramMap.put("key",tokenName);
            paramMap.put("value",tokenValue);
            paramList.add(paramMap);
        }
        //传递参数
        if(param!=null){
            // Entries keyed "token" are left out, so the token travels only as the
            // tokenName/tokenValue pair. HashMap iteration order is unspecified, so the order of
            // forwarded parameters is not fixed.
            Map<String,String> parMap = new HashMap<>(param);
            for(Map.Entry<String,String>  entry : parMap.entrySet()){
                if(!StringUtils.equals("token",entry.getKey())){
                    Map paramMap =new HashMap();
                    paramMap.put("key",entry.getKey());
                    paramMap.put("value",entry.getValue());
                    paramList.add(paramMap);
                }
            }
        }
        StringBuilder paramBuilder = new StringBuilder();
        if(CollectionUtils.isNotEmpty(paramList)){
            for(Map paramMap:paramList){
                if(StringUtils.isBlank(paramBuilder)){
                    // Keys and values are both form-escaped. For example, key "a b" with value
                    // "x&y" becomes "?a+b=x%26y".
                    paramBuilder.append("?").append(UrlEscapers.urlFormParameterEscaper().escape(MapUtils.getString(paramMap,"key")))
                            .append("=").append(UrlEscapers.urlFormParameterEscaper().escape(MapUtils.getString(paramMap,"value")));
                }else{
                    paramBuilder.append("&").append(UrlEscapers.urlFormParameterEscaper().escape(MapUtils.getString(paramMap,"key")))
                            .append("=").append(UrlEscapers.urlFormParameterEscaper().escape(MapUtils.getString(paramMap,"value")));
                }
            }
        }
        HttpGet httpGet = new HttpGet(url+paramBuilder);
        String response="";
        try {
            response = httpClientService.doGet(httpGet);
        } catch (IOException e) {
            // Any IOException from the call becomes AppException, and the cause is not attached.
            throw new AppException("http请求异常");
        }
        // The body is returned as HttpClientService produced it, with no parsing.
        return response;
    }
}
