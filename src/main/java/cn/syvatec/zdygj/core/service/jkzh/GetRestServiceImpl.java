/*
 * Handles interfaces keyed "jkget". It builds a GET URL from the configured cclj by filling
 * ${name.url} placeholders from the Spring Environment. It then appends path segments and a query
 * string taken from the token and from field configs stored for the interface. The response is
 * fetched through HttpClientService and reshaped by JsonStructService using the ccjson template.
 * An array response is wrapped under "data" and only the mapped "data" value is returned. An
 * object response is mapped directly and serialized.
 */
package cn.syvatec.zdygj.core.service.jkzh;

import cn.syvatec.zdygj.core.ex.AppException;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkDO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkZdxxDO;
import cn.syvatec.zdygj.core.mybatis.mapper.EntityMapper;
import cn.syvatec.zdygj.core.mybatis.mapper.Example;
import cn.syvatec.zdygj.core.service.HttpClientService;
import cn.syvatec.zdygj.core.service.JsonStructService;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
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
import org.json.JSONArray;
import org.json.JSONTokener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class GetRestServiceImpl implements JkzhService{

    @Autowired
    private  HttpClientService httpClientService;
    @Autowired
    private Environment env;
    @Autowired
    private  JsonStructService jsonStructService;
    @Autowired
    private  EntityMapper entityMapper;

    /**
     * Group 0 is the whole placeholder and group 1 the property key. For example, "${svc.url}"
     * looks up property "svc.url".
     */
    private static final String PARAMETER = "\\$\\{(\\w+\\.url)\\}";


    @Override
    public String getKey() {
        return "jkget";
    }

    /**
     * @param zdyjkDO     自定义接口
     * @param crObject    输入
     * @param tokenValue  token值
     * @param tokenName   token名
     * @param param
     * @return
     */
    @Override
    public String getJkReturnJson(ZdyjkDO zdyjkDO, JSONObject crObject, String tokenValue, String tokenName, Map param) {
        Pattern pattern = Pattern.compile(PARAMETER);
        Matcher matcher = pattern.matcher(zdyjkDO.getCclj());
        //请求路径
        String url = zdyjkDO.getCclj();
        // Each placeholder is replaced by its property value, or by an empty string when the
        // property is missing or blank. If cclj is "${svc.url}/list" and svc.url is "H", the URL
        // becomes "H/list".
        while (matcher.find()) {
            //处理系统输出参数
            url = url.replace(matcher.group(0), StringUtils.isNotBlank(env.getProperty(matcher.group(1)))?env.getProperty(matcher.group(1)):"");
        }
        //请求头参数
        List<Map> paramList =new ArrayList<>();
        //路径参数
        StringBuilder pathParam = new StringBuilder();
        // The token pair is added only when both name and value are non-blank. The name is
        // form-escaped here because keys are appended unescaped when the query string is built.
        if(StringUtils.isNoneBlank(tokenValue,tokenName)){
            Map paramMap =new HashMap();
            paramMap.put("key",UrlEscapers.urlFormParameterEscaper().escape(tokenName));
            paramMap.put("value",tokenValue);
            paramList.add(paramMap);
        }
        //输出参数
        if(param!=null){
            // Field configs are read only when param is non-null, so a null param sends no "head"
            // or "path" values. Fields signed "head" go into the query string with ccdm as the key
            // and the param entry under zddm as the value.
            Example example = new Example(ZdyjkZdxxDO.class);
            example.createCriteria().andEqualTo("jkid",zdyjkDO.getId()).andEqualTo("sign","head");
            List<ZdyjkZdxxDO> zdyjkZdxxDOList = entityMapper.selectByExample(example);
            if(CollectionUtils.isNotEmpty(zdyjkZdxxDOList)){
                for(ZdyjkZdxxDO zdyjkZdxxDO:zdyjkZdxxDOList){
                    Map paramMap =new HashMap();
                    paramMap.put("key",zdyjkZdxxDO.getCcdm());
                    // A missing or blank value becomes an empty string, so the key is still sent,
                    // as "k=".
                    paramMap.put("value",StringUtils.isBlank(MapUtils.getString(param,zdyjkZdxxDO.getZddm()))?"":MapUtils.getString(param,zdyjkZdxxDO.getZddm()));
                    paramList.add(paramMap);
                }
            }
            Example examplePath = new Example(ZdyjkZdxxDO.class);
            // Path fields are applied in sxh order, each appending "/value" with the value encoded as
            // a path segment. A blank value leaves an empty segment, so values "1", "" and "a" give
            // "/1//a".
            examplePath.createCriteria().andEqualTo("jkid",zdyjkDO.getId()).andEqualTo("sign","path");
            examplePath.setOrderByClause("sxh asc");
            List<ZdyjkZdxxDO> zdyjkZdxxPathList = entityMapper.selectByExample(examplePath);
            if(CollectionUtils.isNotEmpty(zdyjkZdxxPathList)){
                for(ZdyjkZdxxDO zdyjkZdxxDO:zdyjkZdxxPathList){
                    pathParam.append("/").append(UrlEscapers.urlPathSegmentEscaper().escape(StringUtils.isBlank(MapUtils.getString(param,zdyjkZdxxDO.getZddm()))?"":MapUtils.getString(param,zdyjkZdxxDO.getZddm())));
                }
            }
        }
        StringBuilder paramBuilder = new StringBuilder();
        if(CollectionUtils.isNotEmpty(paramList)){
            for(Map paramMap:paramList){
                // The first pair gets "?" and later ones "&", for example "?t=abc&k=v"; values are
                // URL-encoded (UTF-8).
                if(StringUtils.isBlank(paramBuilder)){
                    paramBuilder.append("?").append(MapUtils.getString(paramMap,"key"))
                            .append("=").append(UrlEscapers.urlFormParameterEscaper().escape(MapUtils.getString(paramMap,"value")));
                }else{
                    paramBuilder.append("&").append(MapUtils.getString(paramMap,"key"))
                            .append("=").append(UrlEscapers.urlFormParameterEscaper().escape(MapUtils.getString(paramMap,"value")));
                }
            }
        }
        // The final URL is the substituted cclj, then the path segments, then the query string.
        HttpGet httpGet = new HttpGet(url+pathParam+paramBuilder);
        String response="";
        try {
            response = httpClientService.doGet(httpGet);
        } catch (IOException e) {
            // Any IOException from the call becomes AppException, and the original exception is
            // not attached.
            throw new AppException("http请求异常");
        }
        Object json = "";
        if(StringUtils.isNotBlank(response)){
            // The org.json tokenizer is used only to tell an array from an object. Both branches
            // parse the text again with fastjson.
            json = new JSONTokener(response).nextValue();
        }
        JSONObject resultObject;
        try {
            //返回结果为数组时
            if (json instanceof JSONArray){
                JSONObject responseObject = new JSONObject();
                // The response array is wrapped as {"data": [...]}. The ccjson template is wrapped
                // the same way and given a "data." prefix by addValuePath, and the mapped "data"
                // field is returned as text.
                responseObject.put("data", JSONObject.parseArray(response));
                Object ccjson = "";
                if(StringUtils.isNotBlank(zdyjkDO.getCcjson())){
                    ccjson = new JSONTokener(zdyjkDO.getCcjson()).nextValue();
                }
                JSONObject tempObject = new JSONObject();
                if (ccjson instanceof JSONArray){
                    tempObject.put("data", JSONObject.parseArray(zdyjkDO.getCcjson()));
                }else{
                    // A blank ccjson falls into this branch because ccjson stays an empty string.
                    tempObject.put("data", JSONObject.parseObject(zdyjkDO.getCcjson()));
                }
                return jsonStructService.convertJsonToJson(jsonStructService.addValuePath("data.", tempObject).toJSONString(), responseObject, null).getString("data");
            }
            JSONObject responseObject = JSONObject.parseObject(response);
            resultObject = jsonStructService.convertJsonToJson(zdyjkDO.getCcjson(), responseObject, null);
        } catch (Exception e) {
            // Any failure while mapping the response becomes AppException carrying the original
            // message.
            throw new AppException("组织返回参数异常："+e.getMessage());
        }
        // WriteNullStringAsEmpty writes null string fields as "" instead of null.
        return JSONObject.toJSONString(resultObject,SerializerFeature.WriteNullStringAsEmpty);
    }
}
