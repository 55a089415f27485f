/*
 * Encryption method with key sm2, covering the four hooks of a third-party call. It decrypts the
 * caller's body, encrypts the outgoing HttpPost body, decrypts the third party's reply and
 * encrypts the final reply. Every hook passes the same two configured keys to
 * SM2EncryptDecryptUtils.
 */
package cn.syvatec.zdygj.thirdencypt;

import cn.syvatec.zdygj.core.ex.AppException;
import cn.syvatec.zdygj.core.utils.SM2EncryptDecryptUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Charsets;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * @描述 SM2加解密：对方用对方私钥签名、本方公钥加密发来的数据，用本方私钥和对方公钥解开；
 * 发给对方的数据用本方私钥签名、对方公钥加密（与 sm2encrypt 函数相同的配置）
 */
@Service
public class SM2Encypt implements AbstractEncypt {
    /**
     * Both keys default to empty when the property is absent, so the bean still starts without SM2
     * configuration.
     */
    @Value("${sm2.local.privateKey:}")
    private String localPrivateKey;
    @Value("${sm2.remote.publicKey:}")
    private String remotePublicKey;

    @Override
    public String getKey() {
        return "sm2";
    }

    @Override
    public String getValue() {
        return "SM2加解密";
    }

    @Override
    public String requestBefore(String body) {
        return SM2EncryptDecryptUtils.decryptData(body, localPrivateKey, remotePublicKey);
    }

    @Override
    public void requestAfter(HttpPost httpPost) {
        String body;
        try {
            // The body already set on the request is read back as UTF-8 text before it is
            // replaced.
            body = EntityUtils.toString(httpPost.getEntity(), Charsets.UTF_8);
        } catch (IOException e) {
            throw new AppException("读取请求参数异常：" + e.getMessage());
        }
        // The ciphertext replaces the request entity. This must run after the plain body is set
        // and before the request is sent; calling it twice would encrypt the already encrypted
        // text.
        StringEntity stringEntity = new StringEntity(SM2EncryptDecryptUtils.encryptData(body, localPrivateKey, remotePublicKey), Charsets.UTF_8);
        stringEntity.setContentEncoding("UTF-8");
        httpPost.setEntity(stringEntity);
    }

    @Override
    public String responseBefore(JSONObject jsonObject) {
        // The whole reply object, serialised back to JSON text, is what gets decrypted, not a
        // single field of it.
        return SM2EncryptDecryptUtils.decryptData(jsonObject.toJSONString(), localPrivateKey, remotePublicKey);
    }

    @Override
    public String responseAfter(JSONObject jsonObject) {
        return SM2EncryptDecryptUtils.encryptData(jsonObject.toJSONString(), localPrivateKey, remotePublicKey);
    }
}
