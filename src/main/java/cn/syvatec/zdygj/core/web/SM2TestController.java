/*
 * Exposes SM2 helpers over HTTP. Two endpoints encrypt or decrypt the raw request body with keys
 * passed as query parameters, one decrypts with keys taken from configuration, and one generates a
 * new key pair. Each endpoint hands its input straight to SM2EncryptDecryptUtils and wraps the
 * returned value in a successful CommonResultVO.
 */
package cn.syvatec.zdygj.core.web;

import cn.syvatec.zdygj.core.utils.SM2EncryptDecryptUtils;
import cn.syvatec.zdygj.core.vo.CommonResultVO;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @Description SM2Test
 */

@Controller
public class SM2TestController {

    /**
     * The trailing colon supplies a default, so the application starts even when this property is
     * not configured; the same holds for the private key below.
     */
    @Value("${sm2.local.publicKey:}")
    private String localPublicKey;

    @Value("${sm2.remote.privateKey:}")
    private String remotePrivateKey;

    /**
     * SM2加密
     */
    @ResponseBody
    @RequestMapping(value = "/v1.0/sm2/encrypt", method = RequestMethod.POST)
    public CommonResultVO sm2encrypt(@RequestBody String requestString,
                                     @RequestParam("localPrivateKey") String localPrivateKey,
                                     @RequestParam("remotePublicKey") String remotePublicKey
    ) {
        // Both keys come from the query string, and the body is encrypted as raw request text, not
        // as parsed JSON.
        return CommonResultVO.success(SM2EncryptDecryptUtils.encryptData(requestString, localPrivateKey, remotePublicKey));
    }

    /**
     * SM2解密
     */
    @ResponseBody
    @RequestMapping(value = "/v1.0/sm2/decrypt", method = RequestMethod.POST)
    public CommonResultVO sm2decrypt(@RequestBody String requestString,
                                      @RequestParam("localPrivateKey") String localPrivateKey,
                                      @RequestParam("remotePublicKey") String remotePublicKey
    ) {
        return CommonResultVO.success(SM2EncryptDecryptUtils.decryptData(requestString, localPrivateKey, remotePublicKey));
    }

    /**
     * 使用配置的密钥SM2解密
     */
    @ResponseBody
    @RequestMapping(value = "/v1.0/sm2/decrypt/nokey", method = RequestMethod.POST)
    public CommonResultVO sm2decrypt(@RequestBody String requestString
    ) {
        // The configured remote private key fills the localPrivateKey position and the configured
        // local public key fills the remotePublicKey position of decryptData, in the same argument
        // order as the keyed decrypt endpoint.
        return CommonResultVO.success(SM2EncryptDecryptUtils.decryptData(requestString, remotePrivateKey, localPublicKey));
    }

    /**
     * 生成公私钥
     */
    @ResponseBody
    @RequestMapping(value = "/v1.0/sm2/get/keypair", method = RequestMethod.POST)
    public CommonResultVO getKeyPair() {
        return CommonResultVO.success(SM2EncryptDecryptUtils.generateSm2Key());
    }


}
