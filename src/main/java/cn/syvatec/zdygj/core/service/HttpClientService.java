/*
 * Declares HTTP GET and POST helpers built on Apache HttpClient types. Overloads accept either a
 * URL with parameters or a body, or a request object the caller has already built. Results are
 * declared as byte[] or String depending on the overload, and every method propagates IOException.
 */
package cn.syvatec.zdygj.core.service;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public interface HttpClientService {
    String doGet(String url, Header head) throws IOException;

    byte[] doGet(String url) throws IOException;

    String doGet(HttpGet get) throws IOException;

    /**
     * Sends the parameters as a list of name-value pairs.
     */
    byte[] doPost(String url, List<NameValuePair> params) throws IOException;

    byte[] doPost(String url, List<NameValuePair> params, String charset) throws IOException;

    String doPost(HttpPost post, String charset) throws IOException;

    byte[] doPostWithJson(String url, JSONObject param) throws IOException;

    byte[] doPostWithString(String url, String body) throws IOException;

    /**
     * Takes a full Header object, while the next two overloads take an authorization string or no
     * credentials at all.
     */
    String doPostWithString(String url, String body, String charset, Header head)throws IOException;

    String doPostWithString(String url, String body, String charset, String authorization) throws IOException;

    String doPostWithString(String url, String body, String charset) throws IOException;

    /**
     * Adds a caller-supplied RequestConfig, the HttpClient holder for per-request settings such as
     * timeouts.
     */
    String doPostWithString(String url, String body, String charset, String authorization, RequestConfig requestConfig) throws IOException;

    /**
     * Accepts any entity-enclosing request, such as HttpPost, HttpPut or HttpPatch, that the
     * caller has prepared.
     */
    String sendRequest(HttpEntityEnclosingRequestBase request, String charset) throws IOException;
}
