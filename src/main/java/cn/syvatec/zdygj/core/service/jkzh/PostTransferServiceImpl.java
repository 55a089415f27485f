/*
 * Forwards the caller's JSON unchanged as a POST body to the address in cclj and returns the reply
 * text as received; it is registered under jktransferpost. The address has its ${name.url}
 * placeholders filled from the Spring environment and gets a query string built from the token
 * plus the requestMap entries. No template reshaping, field rows or cipher are involved.
 */
package cn.syvatec.zdygj.core.service.jkzh;

import cn.syvatec.zdygj.core.ex.AppException;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkDO;
import cn.syvatec.zdygj.core.mybatis.mapper.EntityMapper;
import cn.syvatec.zdygj.core.service.HttpClientService;
import cn.syvatec.zdygj.core.service.JsonStructService;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Charsets;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * 简介：处理类型为jktransferpost模式的转换类
 */
@Service
public class PostTransferServiceImpl implements JkzhService {
    @Autowired
    private HttpClientService httpClientService;
    @Autowired
    private Environment env;
    @Autowired
    private JsonStructService jsonStructService;
    @Autowired
    private EntityMapper entityMapper;

    /**
     * Group 1 names the environment property that replaces the whole placeholder; an unset or
     * blank property gives an empty string.
     */
    private static final String PARAMETER = "\\$\\{(\\w+\\.url)\\}";

    @Override
    public String getKey() {
        return "jktransferpost";
    }

    @Override
    public String getJkReturnJson(ZdyjkDO jkzh, JSONObject jsonObjectCr, String cstoken, String tokenKey, Map requestMap) {
        //入参直接透传
        JSONObject bzcrJson = jsonObjectCr;
        //组织调用接口的地址
        Pattern pattern = Pattern.compile(PARAMETER);
        Matcher matcher = pattern.matcher(jkzh.getCclj());
        String hostUrl = jkzh.getCclj();
        // 通过循环将从配置文件里读取的前缀替换
        while (matcher.find()) {
            hostUrl = hostUrl.replace(matcher.group(0), StringUtils.isNotBlank(env.getProperty(matcher.group(1))) ? env.getProperty(matcher.group(1)) : "");
        }
        List<Map> paramList = new ArrayList<Map>();
        // token作为URL参数
        if (StringUtils.isNoneBlank(cstoken, tokenKey)){
            // The token is added only when both its value and its parameter name are non-blank,
            // and it always comes first in the query.
            Map tokenItem = new HashMap();
            tokenItem.put("key",tokenKey);
            tokenItem.put("value",cstoken);
            paramList.add(tokenItem);
        }
        // 参数
        if(null != requestMap){
            // requestMap is copied into a new map before iteration, and its entries are read as
            // strings.
            Map<String,String> parMap = new HashMap<>(requestMap);
            for(Map.Entry<String,String> entry : parMap.entrySet()){
                // Only the entry named exactly token is skipped, by a case-sensitive comparison;
                // every other entry is forwarded as a query parameter.
                if(!StringUtils.equals("token", entry.getKey())){
                    Map headMap = new HashMap();
                    headMap.put("key",entry.getKey());
                    headMap.put("value",entry.getValue());
                    paramList.add(headMap);
                }
            }
        }
        StringBuilder params = new StringBuilder();
        if(CollectionUtils.isNotEmpty(paramList)){
            // 拼接URL
            for(Map headMap : paramList){
                // Example: key tk with token t, plus a=1 and b=2, gives "?tk=t&a=1&b=2", or with a
                // and b in the other order. Names and values are URL-encoded (UTF-8).
                if(StringUtils.isBlank(params)){
                    params.append("?").append(UrlEscapers.urlFormParameterEscaper().escape(MapUtils.getString(headMap,"key"))).append("=").append(UrlEscapers.urlFormParameterEscaper().escape(MapUtils.getString(headMap,"value")));
                }else{
                    params.append("&").append(UrlEscapers.urlFormParameterEscaper().escape(MapUtils.getString(headMap,"key"))).append("=").append(UrlEscapers.urlFormParameterEscaper().escape(MapUtils.getString(headMap,"value")));
                }
            }
        }
        // No path segments are added here; the query string goes straight after the host address.
        HttpPost httppost = new HttpPost(hostUrl + params);
        StringEntity stringEntity = new StringEntity(bzcrJson.toJSONString(), Charsets.UTF_8); // 解决中文乱码问题
        stringEntity.setContentEncoding("UTF-8");
        httppost.setHeader("Content-type", "application/json");
        httppost.setEntity(stringEntity);
        //发送请求
        String resultdata = "";
        try {
            resultdata = httpClientService.doPost(httppost,"UTF-8");
        } catch (IOException e) {
            throw new AppException("http请求异常");
        }
        // The reply is returned without parsing, so an empty or non-JSON body reaches the caller
        // unchanged. An IOException from sending becomes AppException without its cause.
        return resultdata;
    }
}
