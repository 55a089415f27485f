/*
 * Sends GET and POST requests through the injected HTTP client and turns each 200 response into
 * bytes or a string. Failures are reported in three ways. The byte-returning methods and the
 * header GET return null on any non-200 status. The string POST overloads return an empty string.
 * doGet(HttpGet) and sendRequest throw AppException with the status code and URI. Short overloads
 * fill in defaults and delegate to a fuller overload. Every path closes the response, in a finally
 * block or with try-with-resources, even when an exception leaves the method.
 */
package cn.syvatec.zdygj.core.service.impl;

import cn.syvatec.zdygj.core.ex.AppException;
import cn.syvatec.zdygj.core.service.HttpClientService;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Charsets;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HttpClientServiceImpl implements HttpClientService {

    Logger logger = LoggerFactory.getLogger(HttpClientServiceImpl.class);

    /**
     * Every method casts this to CloseableHttpClient to get a closable response, so the injected
     * bean must be that type or each call fails with ClassCastException.
     */
    @Autowired
    private HttpClient httpClient;

    /**
     * Sets the optional header, replacing any header of the same name, and decodes a 200 body as
     * UTF-8. It returns null for other statuses instead of throwing.
     */
    @Override
    public String doGet(String url, Header header) throws IOException {
        CloseableHttpResponse response = null;
        try {
            HttpGet httpGet = new HttpGet(url);
            if (header != null) {
                httpGet.setHeader(header);
            }
            response = ((CloseableHttpClient) httpClient).execute(httpGet);

            if (response != null && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                byte[] result = EntityUtils.toByteArray(response.getEntity());
                if (result != null) {
                    String resultStr = new String(result, "UTF-8");
                    logger.info(",vre:[{}]", result.length, resultStr);
                    return resultStr;
                }
            }
        } finally {
            // The response is released here also when execute or reading the body throws.
            if (response != null)
                response.close();
        }
        return null;
    }

    /**
     * Returns the raw 200 body without decoding it, or null for any other status. It takes no
     * headers and no per-request config.
     */
    @Override
    public byte[] doGet(String url) throws IOException {
        CloseableHttpResponse response = null;

        try {
            HttpGet httpGet = new HttpGet(url);
            response = ((CloseableHttpClient) httpClient).execute(httpGet);
            if (response != null && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                return EntityUtils.toByteArray(response.getEntity());
            }
        } finally {
            if (response != null)
                response.close();
        }
        return null;
    }

    /**
     * Unlike the other GETs, a non-200 status throws AppException, whose message carries the code
     * and the request URI. A 200 response with no body bytes yields "" instead of null.
     */
    @Override
    public String doGet(HttpGet httpGet) throws IOException {
        String responseStr = "", errorMsg = "http请求失败";
        CloseableHttpResponse response = null;

        byte[] resultByte = null;
        try {
            response = ((CloseableHttpClient) httpClient).execute(httpGet);
            if (response != null && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                resultByte = EntityUtils.toByteArray(response.getEntity());
            } else {
                if (response != null) {
                    errorMsg = "httpGet请求失败，响应码：" + response.getStatusLine().getStatusCode() + "，请求URL：" + httpGet.getURI();
                    // The throw leaves through the finally block, so the response is still closed
                    // before the exception reaches the caller.
                    throw new AppException(errorMsg);
                } else {
                    throw new AppException(errorMsg + "，无响应");
                }
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }

        // Decoding happens after the response is closed, which is possible because the bytes were
        // already fully read.
        if (resultByte != null) {
            responseStr = StringUtils.toEncodedString(resultByte, Charsets.UTF_8);
        }
        return responseStr;
    }

    /**
     * Form POST with UTF-8 as the parameter encoding.
     */
    @Override
    public byte[] doPost(String url, List<NameValuePair> postParams) throws IOException {
        return doPost(url, postParams, "utf-8");
    }

    /**
     * The charset controls how the name-value pairs are URL-encoded into the form body. The
     * response comes back as raw bytes, and any non-200 status gives null.
     */
    @Override
    public byte[] doPost(String url, List<NameValuePair> postParams, String charset) throws IOException {
        CloseableHttpResponse response = null;
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(postParams, charset));
            response = ((CloseableHttpClient) httpClient).execute(httpPost);

            if (response != null && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                return EntityUtils.toByteArray(response.getEntity());
            }
        } finally {
            if (response != null)
                response.close();
        }
        return null;
    }

    /**
     * Delegates to sendRequest, so it throws on non-200 instead of returning null.
     */
    @Override
    public String doPost(HttpPost httpPost, String charset) throws IOException {
        return sendRequest(httpPost, charset);
    }

    /**
     * Wraps the caller's data in an envelope. For example, data {"a":1} is sent as
     * {"head":{},"data":{"a":1}}, and null data becomes an empty "data" object.
     */
    @Override
    public byte[] doPostWithJson(String url, JSONObject datajsonObject) throws IOException {
        CloseableHttpResponse response = null;
        try {
            HttpPost httpPost = new HttpPost(url);

            JSONObject jsonObject = new JSONObject();

            JSONObject headjsonObject = new JSONObject();
            jsonObject.put("head", headjsonObject);
            jsonObject.put("data", datajsonObject == null ? new JSONObject() : datajsonObject);

            StringEntity stringEntity = new StringEntity(jsonObject.toJSONString(), "utf-8");
            stringEntity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            httpPost.setEntity(stringEntity);
            response = ((CloseableHttpClient) httpClient).execute(httpPost);

            if (response != null && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                return EntityUtils.toByteArray(response.getEntity());
            }
        } finally {
            if (response != null)
                response.close();
        }
        return null;
    }

    /**
     * Sends postParam unchanged as a UTF-8 string entity, with no JSON content type set on the
     * request.
     */
    @Override
    public byte[] doPostWithString(String url, String postParam) throws IOException {
        CloseableHttpResponse response = null;
        try {
            HttpPost httpPost = new HttpPost(url);
            StringEntity stringEntity = new StringEntity(postParam, "utf-8");
            httpPost.setEntity(stringEntity);
            response = ((CloseableHttpClient) httpClient).execute(httpPost);
            if (response != null && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                return EntityUtils.toByteArray(response.getEntity());
            }
        } finally {
            if (response != null)
                response.close();
        }
        return null;
    }

    /**
     * Passes null authorization and null config to the five-argument overload, so only the charset
     * differs from the defaults.
     */
    @Override
    public String doPostWithString(String url, String postParam, String charset) throws IOException {
        return doPostWithString(url, postParam, charset, null, null);
    }

    /**
     * Sends the string as JSON with an optional extra header. The charset is used both to encode
     * the body and to decode the reply.
     */
    @Override
    public String doPostWithString(String url, String postParam, String charset, Header header) throws IOException {
        // only the header name is logged, its value may carry credentials
        logger.info("url :[{}],postParam:[{}],charset:[{}],header:[{}]", url, postParam, charset,
                header != null ? header.getName() : null);
        // A blank URL returns "" without sending anything.
        if (StringUtils.isBlank(url))
            return StringUtils.EMPTY;
        if (StringUtils.isBlank(charset)) {
            charset = "UTF-8";
        }
        HttpPost httpPost = new HttpPost(url);
        httpPost.addHeader("Content-Type", "application/json");
        if (header != null) {
            httpPost.addHeader(header);
        }
        StringEntity stringEntity = new StringEntity(postParam, charset);
        stringEntity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        httpPost.setEntity(stringEntity);
        // try-with-resources closes the response. Any non-200 status falls through to the
        // empty-string return rather than throwing.
        try (CloseableHttpResponse response = ((CloseableHttpClient) httpClient).execute(httpPost)) {
            if (response != null && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                byte[] result = EntityUtils.toByteArray(response.getEntity());
                if (result != null) {
                    logger.info("result.length :[{}],charset:[{}]", result.length, charset);
                    return new String(result, charset);
                }
            }
        }
        return StringUtils.EMPTY;
    }

    /**
     * Same as the five-argument overload with no RequestConfig.
     */
    @Override
    public String doPostWithString(String url, String postParam, String charset, String authorization) throws IOException {
        return doPostWithString(url, postParam, charset, authorization, null);
    }

    /**
     * An Authorization header is added only when the value is non-blank. A blank charset falls
     * back to UTF-8 for both the request and the reply.
     */
    @Override
    public String doPostWithString(String url, String postParam, String charset, String authorization, RequestConfig requestConfig) throws IOException {
        logger.info("url :[{}],postParam:[{}],charset:[{}]", url, postParam, charset);
        if (StringUtils.isBlank(url))
            return StringUtils.EMPTY;
        if (StringUtils.isBlank(charset)) {
            charset = "UTF-8";
        }
        HttpPost httpPost = new HttpPost(url);
        httpPost.addHeader("Content-Type", "application/json");
        if (StringUtils.isNotBlank(authorization))
            httpPost.addHeader("Authorization", authorization);
        // A non-null config replaces the client's default request settings, such as timeouts, for
        // this request only.
        if(requestConfig != null){
            httpPost.setConfig(requestConfig);
        }
        StringEntity stringEntity = new StringEntity(postParam, charset);
        stringEntity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        httpPost.setEntity(stringEntity);
        try (CloseableHttpResponse response = ((CloseableHttpClient) httpClient).execute(httpPost)) {
            if (response != null && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                byte[] result = EntityUtils.toByteArray(response.getEntity());
                if (result != null) {
                    String resultStr = new String(result, charset);
                    logger.info("result.length :[{}],charset:[{}],vre:[{}]", result.length, charset, resultStr);
                    return resultStr;
                }
            }
        }
        return StringUtils.EMPTY;
    }

    /**
     * Executes any entity-carrying request, such as POST or PUT, built by the caller. It returns
     * the 200 body decoded with charset, or UTF-8 when charset is blank, and throws AppException
     * for every other status.
     */
    @Override
    public String sendRequest(HttpEntityEnclosingRequestBase httpEntityEnclosingRequestBase, String charset) throws IOException {
        CloseableHttpResponse response = null;
        String errorMsg = "http请求失败";
        try {
            response = ((CloseableHttpClient) httpClient).execute(httpEntityEnclosingRequestBase);
            if (response != null && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                return EntityUtils.toString(response.getEntity(), StringUtils.isNotBlank(charset) ? charset : "UTF-8");
            } else {
                if (response != null) {
                    errorMsg += "，响应码：" + response.getStatusLine().getStatusCode() + "，请求URL：" + httpEntityEnclosingRequestBase.getURI();
                } else {
                    errorMsg += "，无响应，请求URL：" + httpEntityEnclosingRequestBase.getURI();
                }
                throw new AppException(errorMsg);
            }
        } finally {
            // Runs after both the return and the throw, so the entity is read before the close.
            if (response != null) {
                response.close();
            }
        }
    }

}
