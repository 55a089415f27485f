/*
 * Calls a configured HTTP endpoint with a JSON POST and reshapes its reply; it is registered under
 * the key jkrest. The body is the caller's JSON filled into the bzcrjson template. The address is
 * cclj with ${name.url} placeholders filled from the Spring environment, plus path segments and
 * query parameters from field rows marked path and head for this interface id. When encrypttype
 * names a known cipher, it can alter the request before sending and the reply before and after
 * reshaping through the ccjson template.
 */
package cn.syvatec.zdygj.core.service.jkzh;

import cn.syvatec.zdygj.core.ex.AppException;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkDO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkZdxxDO;
import cn.syvatec.zdygj.core.mybatis.mapper.EntityMapper;
import cn.syvatec.zdygj.core.mybatis.mapper.Example;
import cn.syvatec.zdygj.core.service.HttpClientService;
import cn.syvatec.zdygj.core.service.JsonStructService;
import cn.syvatec.zdygj.thirdencypt.AbstractEncypt;
import cn.syvatec.zdygj.thirdencypt.GetEncryptDelegate;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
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
import org.json.JSONArray;
import org.json.JSONTokener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class JkRestServiceImpl implements JkzhService {
    @Autowired
    private HttpClientService httpClientService;
    @Autowired
    private Environment env;
    @Autowired
    private JsonStructService jsonStructService;
    @Autowired
    private EntityMapper entityMapper;
    @Autowired
    private GetEncryptDelegate getEncryptDelegate;

    private static final String PARAMETER = "\\$\\{(\\w+\\.url)\\}";

    @Override
    public String getKey() {
        return "jkrest";
    }

    @Override
    public String getJkReturnJson(ZdyjkDO zdyjkDO, JSONObject jsonObjectCr, String cstoken, String tokenKey, Map requestMap) {
        //入参重组
        JSONObject bzcrJson = null;
        try {
            // Any failure while filling the template stops the call as AppException carrying the
            // cause's message.
            bzcrJson = jsonStructService.convertJsonToJson(zdyjkDO.getBzcrjson(), jsonObjectCr, null);
        } catch (Exception e) {
            throw new AppException("组织传入参数异常：" + e.getMessage());
        }
        Pattern pattern = Pattern.compile(PARAMETER);
        Matcher matcher = pattern.matcher(zdyjkDO.getCclj());
        String hostUrl = zdyjkDO.getCclj();
        // 通过循环将从配置文件里读取的前缀替换
        while (matcher.find()) {
            // String.replace swaps every occurrence of the matched placeholder, while the matcher
            // keeps scanning the unchanged cclj, so a repeated placeholder is simply matched again
            // with nothing left to replace.
            hostUrl = hostUrl.replace(matcher.group(0), StringUtils.isNotBlank(env.getProperty(matcher.group(1))) ? env.getProperty(matcher.group(1)) : "");

        }
        // Every entry here becomes a query parameter: the token first, then the head fields in the
        // order the query returns them.
        List<Map> headParamList = new ArrayList<Map>();
        StringBuilder pathParams = new StringBuilder();
        // token作为URL参数
        if (StringUtils.isNoneBlank(cstoken, tokenKey)){
            Map tokenItem = new HashMap();
            // The token name is escaped here because keys are appended unescaped when the query
            // string is built.
            tokenItem.put("key",UrlEscapers.urlFormParameterEscaper().escape(tokenKey));
            tokenItem.put("value",cstoken);
            headParamList.add(tokenItem);
        }
        // sign为head的参数，拼接为URL参数
        if(null != requestMap){
            // Field rows are read only when requestMap is given; without it the URL gets no head
            // values and no path segments.
            Example headerPathExample = new Example(ZdyjkZdxxDO.class);
            headerPathExample.createCriteria().andEqualTo("jkid", zdyjkDO.getId()).andEqualTo("sign", "head");
            List<ZdyjkZdxxDO> headPathList = this.entityMapper.selectByExample(headerPathExample);
            if(CollectionUtils.isNotEmpty(headPathList)){
                for(ZdyjkZdxxDO headPath : headPathList){
                    Map headMap = new HashMap();
                    headMap.put("key",headPath.getCcdm());
                    // Each head row sends requestMap entry zddm under query key ccdm; a missing or
                    // blank value is sent empty, as "ccdm=".
                    headMap.put("value", StringUtils.isBlank(MapUtils.getString(requestMap,headPath.getZddm()))?"":MapUtils.getString(requestMap,headPath.getZddm()));
                    headParamList.add(headMap);
                }
            }
            // 参数在路径
            Example pathParameterExample = new Example(ZdyjkZdxxDO.class);
            // Each field marked "path" appends one "/value" segment, encoded as a path segment, in
            // sxh order. A missing value still appends "/", leaving an empty segment.
            pathParameterExample.createCriteria().andEqualTo("jkid", zdyjkDO.getId()).andEqualTo("sign", "path");
            pathParameterExample.setOrderByClause("sxh asc");
            List<ZdyjkZdxxDO> pathParameterList = this.entityMapper.selectByExample(pathParameterExample);
            if(CollectionUtils.isNotEmpty(pathParameterList)){
                for(ZdyjkZdxxDO pathParameter : pathParameterList){
                    pathParams.append("/").append(UrlEscapers.urlPathSegmentEscaper().escape(StringUtils.isBlank(MapUtils.getString(requestMap,pathParameter.getZddm()))?"":MapUtils.getString(requestMap,pathParameter.getZddm())));
                }
            }
        }

        StringBuilder params = new StringBuilder();
        if(CollectionUtils.isNotEmpty(headParamList)){
            // 拼接URL
            for(Map headMap : headParamList){
                // The first pair is prefixed with "?" and the rest with "&". Keys are appended as
                // stored and values URL-encoded (UTF-8).
                if(StringUtils.isBlank(params)){
                    params.append("?").append(MapUtils.getString(headMap,"key")).append("=").append(UrlEscapers.urlFormParameterEscaper().escape(MapUtils.getString(headMap,"value")));
                }else{
                    params.append("&").append(MapUtils.getString(headMap,"key")).append("=").append(UrlEscapers.urlFormParameterEscaper().escape(MapUtils.getString(headMap,"value")));
                }
            }
        }
        HttpPost httppost = new HttpPost(hostUrl + pathParams + params);
        StringEntity stringEntity = new StringEntity(bzcrJson.toJSONString(), Charsets.UTF_8); // 解决中文乱码问题
        stringEntity.setContentEncoding("UTF-8");
        httppost.setHeader("Content-type", "application/json");
        httppost.setEntity(stringEntity);
        // The cipher hook runs after URL, header and body are set, so it sees the finished
        // request; an unknown encrypttype skips it.
        if(StringUtils.isNotBlank(zdyjkDO.getEncrypttype())){
            AbstractEncypt encypt = getEncryptDelegate.getEncyptMap().get(zdyjkDO.getEncrypttype());
            if(null != encypt) {
                encypt.requestAfter(httppost);
            }
        }
        //发送请求
        String resultdata = "";
        try {
            resultdata = httpClientService.doPost(httppost,"UTF-8");
        } catch (IOException e) {
            throw new AppException("http请求异常");
        }
        // JSONTokener.nextValue yields org.json types, which is why the checks below test org.json
        // classes while fastjson does the actual parsing. An empty reply stays "" and falls to the
        // object branch.
        Object object = "";
        if (StringUtils.isNotBlank(resultdata)){
            object = new JSONTokener(resultdata).nextValue();
        }
        // Only an object reply goes through responseBefore; its output replaces resultdata and is
        // parsed again, so the branch below follows the decrypted shape.
        if(object instanceof org.json.JSONObject && StringUtils.isNotBlank(zdyjkDO.getEncrypttype())){
            AbstractEncypt encypt = getEncryptDelegate.getEncyptMap().get(zdyjkDO.getEncrypttype());
            if(null != encypt) {
                resultdata = encypt.responseBefore(JSONObject.parseObject(resultdata));
                object = new JSONTokener(resultdata).nextValue();
            }
        }

        //出参重组
        JSONObject ccJson = null;
        try {
            // An array reply is wrapped as {"data": [...]}, and the ccjson template, itself an
            // object or an array, is wrapped the same way.
            if(object instanceof JSONArray){
                JSONObject crJsonObject = new JSONObject();
                crJsonObject.put("data",JSONObject.parseArray(resultdata));
                // 组装空的返回参数
                Object emObject = "";
                if (StringUtils.isNotBlank(zdyjkDO.getCcjson())){
                    emObject = new JSONTokener(zdyjkDO.getCcjson()).nextValue();
                }
                JSONObject cc = new JSONObject();
                if(emObject instanceof JSONArray){
                    cc.put("data",JSONObject.parseArray(zdyjkDO.getCcjson()));
                }else{
                    cc.put("data",JSONObject.parseObject(zdyjkDO.getCcjson()));
                }
                // The template gets the prefix "data." from addValuePath before filling, and only
                // the data member is returned. This early return skips responseAfter and the
                // null-as-empty serialization below.
                return jsonStructService.convertJsonToJson(jsonStructService.addValuePath("data.", cc).toJSONString(), crJsonObject, null).getString("data");
            }else{
                // Any other reply is parsed as a fastjson object and filled into ccjson directly.
                JSONObject crJsonObject = JSONObject.parseObject(resultdata);
                ccJson = jsonStructService.convertJsonToJson(zdyjkDO.getCcjson(), crJsonObject, null);
            }

        } catch (Exception e) {
            throw new AppException("组织返回参数异常：" + e.getMessage());
        }

        // responseAfter runs only for object replies; its string is parsed back so the final
        // output writes null string fields as "".
        if(object instanceof org.json.JSONObject && StringUtils.isNotBlank(zdyjkDO.getEncrypttype())){
            AbstractEncypt encypt = getEncryptDelegate.getEncyptMap().get(zdyjkDO.getEncrypttype());
            if(null != encypt) {
                ccJson = JSONObject.parseObject(encypt.responseAfter(ccJson));
            }
        }
        //返回重组好的参数
        return JSONObject.toJSONString(ccJson, SerializerFeature.WriteNullStringAsEmpty);
    }
}
