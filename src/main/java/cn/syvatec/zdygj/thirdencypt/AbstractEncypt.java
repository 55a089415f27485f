package cn.syvatec.zdygj.thirdencypt;

import com.alibaba.fastjson.JSONObject;

import org.apache.http.client.methods.HttpPost;

/**
 * @描述 接口加解密方式，按 getKey 注册到 GetEncryptDelegate，由接口配置的 encrypttype 选用
 */
public interface AbstractEncypt {

    /**
     * 加解密方式的key
     * @return
     */
    String getKey();

    /**
     * 加解密方式的名称描述
     * @return
     */
    String getValue();

    /**
     * 调用方传入的请求体，返回明文请求体
     * @param body
     * @return
     */
    String requestBefore(String body);

    /**
     * 发往第三方之前处理请求
     * @param httpPost
     */
    void requestAfter(HttpPost httpPost);

    /**
     * 第三方返回的结果，返回明文结果
     * @param jsonObject
     * @return
     */
    String responseBefore(JSONObject jsonObject);

    /**
     * 重组后的结果，返回给调用方的JSON对象文本
     * @param jsonObject
     * @return
     */
    String responseAfter(JSONObject jsonObject);
}
