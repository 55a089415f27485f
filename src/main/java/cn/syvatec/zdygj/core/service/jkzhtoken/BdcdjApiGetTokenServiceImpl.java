/*
 * Obtains a token from the registration API by POSTing a JSON body with a fixed user id to the
 * configured base URL plus "/rest/getToken" and reading the token from the JSON reply. The fixed
 * key "bdcdj-api", the label and the token name let GetTokenHandlerDelegate register this bean and
 * list it. getTokenValue sends a new request on every call and keeps no state besides the injected
 * URL and HTTP client.
 */
package cn.syvatec.zdygj.core.service.jkzhtoken;

import cn.syvatec.zdygj.core.ex.AppException;
import cn.syvatec.zdygj.core.service.HttpClientService;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Charsets;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * @描述 登记接口获取token
 **/
@Service
public class BdcdjApiGetTokenServiceImpl implements GetTokenService{
    /**
     * Defaults to an empty string when the property is absent, and the request URL is then just
     * "/rest/getToken" with no host.
     */
    @Value("${bdcdjapi.url:}")
    private String bdcdjApiUrl;

    @Autowired
    private HttpClientService httpClientService;

    @Override
    public String getKey() {
        // The delegate indexes beans by this key, so it must differ from every other
        // GetTokenService key; a duplicate key would replace this bean in the lookup map.
        return "bdcdj-api";
    }

    @Override
    public String getValue() {
        return "登记接口系统";
    }

    @Override
    public String getTokenName() {
        return "token";
    }

    @Override
    public String getTokenValue() {
        // Builds the body {"data":{"userid":"HLW"}}.
        Map<String,Object> map =new HashMap<>();
        Map<String,String> paramMap =new HashMap<>();
        paramMap.put("userid","HLW");
        map.put("data",paramMap);

        HttpPost httpPost = new HttpPost(bdcdjApiUrl+"/rest/getToken");
        StringEntity entity = new StringEntity(JSONObject.toJSONString(map), Charsets.UTF_8);
        entity.setContentEncoding("UTF-8");
        httpPost.setHeader("Content-type", "application/json");
        httpPost.setEntity(entity);
        String result = "";
        try {
            result = httpClientService.doPost(httpPost,"");
        } catch (IOException e) {
            // Converts a transport IOException into AppException with a fixed message.
            throw new AppException("http请求异常");
        }
        // The reply is expected to look like {"head":{"returncode":...},"data":[{"token":...}]}.
        JSONObject jsonObject = JSONObject.parseObject(result);
        String token = "";
        // Only the return code "MSG_70001" counts as success. StringUtils.equals is null-safe, so
        // a missing returncode falls through and leaves the token empty.
        if (StringUtils.equals("MSG_70001",jsonObject.getJSONObject("head").getString("returncode"))) {
            token = ((JSONObject)jsonObject.getJSONArray("data").get(0)).getString("token");
        }
        // Returns an empty string when the return code did not match, so callers must check for
        // it.
        return token;
    }
}
