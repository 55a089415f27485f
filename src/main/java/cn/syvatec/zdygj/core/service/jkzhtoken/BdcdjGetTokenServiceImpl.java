/*
 * Requests a registration token by POSTing {"data":{"userid":"HLW"}} to the configured base URL
 * plus "/rest/v3/yh/getToken". It takes the token from the first element of the reply's data
 * array. The service registers under the key "bdcdj" and shares its request and parsing steps with
 * the "bdcdj-api" service. Only the endpoint path and the URL property differ between the two.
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
 * @描述 不动产登记获取token
 **/
@Service
public class BdcdjGetTokenServiceImpl implements GetTokenService {

    /**
     * An empty default leaves the request with a host-less URL when the bdcdj.url property is
     * unset.
     */
    @Value("${bdcdj.url:}")
    private String bdcdjUrl;

    @Autowired
    private HttpClientService httpClientService;

    @Override
    public String getKey() {
        // Lookup key for GetTokenHandlerDelegate.selectHandler; it has to stay unique among
        // GetTokenService beans.
        return "bdcdj";
    }

    @Override
    public String getValue() {
        // Label shown as MC in the delegate's key/label list.
        return "不动产登记";
    }

    @Override
    public String getTokenName() {
        return "token";
    }

    @Override
    public String getTokenValue() {
        Map<String, Object> map = new HashMap<>();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("userid", "HLW");
        map.put("data", paramMap);

        HttpPost httpPost = new HttpPost(bdcdjUrl + "/rest/v3/yh/getToken");
        StringEntity entity = new StringEntity(JSONObject.toJSONString(map), Charsets.UTF_8);
        entity.setContentEncoding("UTF-8");
        httpPost.setHeader("Content-type", "application/json");
        httpPost.setEntity(entity);
        String result = "";
        try {
            result = httpClientService.doPost(httpPost, "");
        } catch (IOException e) {
            // Any IOException from the HTTP call ends the attempt with AppException and no token.
            throw new AppException("http请求异常");
        }
        JSONObject jsonObject = JSONObject.parseObject(result);
        String token = "";
        // A return code other than "MSG_70001" does not raise an error; the method just keeps the
        // empty token.
        if (StringUtils.equals("MSG_70001", jsonObject.getJSONObject("head").getString("returncode"))) {
            // Reads "token" from data[0] only; any further array elements are ignored.
            token = ((JSONObject) jsonObject.getJSONArray("data").get(0)).getString("token");
        }
        return token;
    }
}
