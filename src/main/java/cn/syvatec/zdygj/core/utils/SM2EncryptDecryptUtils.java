/*
 * Wraps BouncyCastle SM2 on the sm2p256v1 curve for signed encryption between two parties.
 * encryptData encrypts UTF-8 text to the remote public key in C1C3C2 mode, signs the cipher bytes
 * with the local private key, and returns both as Base64 fields of a JSON object. decryptData
 * parses that JSON and verifies the signature with the remote public key before decrypting with
 * the local private key. Keys are hex strings in the forms generateSm2Key produces, and every key
 * conversion uses the shared DOMAIN.
 */
package cn.syvatec.zdygj.core.utils;

import cn.syvatec.zdygj.core.ex.AppException;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM2加解密工具（曲线 sm2p256v1，BouncyCastle）。
 * <p>
 * 密钥为十六进制：公钥为未压缩点（04||X||Y），私钥为32字节的D。
 * 加密结果为JSON文本 {"data":"密文Base64(C1C3C2)","sign":"对密文的SM2签名Base64"}：
 * encryptData 用对方公钥加密、用本方私钥签名；decryptData 用对方公钥验签、用本方私钥解密。
 * 密钥不对或数据被改动时抛出AppException，不会返回错误的明文。
 */
public class SM2EncryptDecryptUtils {
    /**
     * The curve parameters are looked up once, when the class loads.
     */
    private static final X9ECParameters X9 = GMNamedCurves.getByName("sm2p256v1");

    private static final ECDomainParameters DOMAIN = new ECDomainParameters(X9.getCurve(), X9.getG(), X9.getN(), X9.getH());

    private SM2EncryptDecryptUtils() {
    }

    /**
     * 加密并签名
     *
     * @param data            明文
     * @param localPrivateKey 本方私钥（签名）
     * @param remotePublicKey 对方公钥（加密）
     * @return {"data":..,"sign":..}
     */
    public static String encryptData(String data, String localPrivateKey, String remotePublicKey) {
        try {
            // A null message is treated as empty text.
            byte[] plain = StringUtils.defaultString(data).getBytes(StandardCharsets.UTF_8);
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            // A fresh SecureRandom supplies the ephemeral point, so encrypting the same text twice
            // gives different cipher bytes.
            engine.init(true, new ParametersWithRandom(publicKey(remotePublicKey), new SecureRandom()));
            byte[] cipher = engine.processBlock(plain, 0, plain.length);

            SM2Signer signer = new SM2Signer();
            signer.init(true, new ParametersWithRandom(privateKey(localPrivateKey), new SecureRandom()));
            // The signature covers the cipher bytes rather than the plaintext, so decryptData can
            // check it before decrypting.
            signer.update(cipher, 0, cipher.length);
            // Neither signing nor verifying sets a user ID, so both sides use the BouncyCastle
            // default.
            byte[] sign = signer.generateSignature();

            JSONObject result = new JSONObject();
            result.put("data", Base64.getEncoder().encodeToString(cipher));
            result.put("sign", Base64.getEncoder().encodeToString(sign));
            return result.toJSONString();
        } catch (Exception e) {
            throw new AppException("SM2加密失败：" + e.getMessage());
        }
    }

    /**
     * 验签并解密
     *
     * @param data       encryptData 的结果
     * @param privateKey 本方私钥（解密）
     * @param publicKey  对方公钥（验签）
     * @return 明文
     */
    public static String decryptData(String data, String privateKey, String publicKey) {
        byte[] cipher;
        byte[] sign;
        ECPublicKeyParameters publicKeyParameters;
        ECPrivateKeyParameters privateKeyParameters;
        try {
            // All parsing is done first so that format errors get their own message; a missing
            // field gives null, which makes decode throw.
            JSONObject jsonObject = JSONObject.parseObject(data);
            cipher = Base64.getDecoder().decode(jsonObject.getString("data"));
            sign = Base64.getDecoder().decode(jsonObject.getString("sign"));
            publicKeyParameters = publicKey(publicKey);
            privateKeyParameters = privateKey(privateKey);
        } catch (Exception e) {
            throw new AppException("SM2解密失败，数据或密钥格式不正确：" + e.getMessage());
        }
        SM2Signer signer = new SM2Signer();
        signer.init(false, publicKeyParameters);
        signer.update(cipher, 0, cipher.length);
        // Decryption is attempted only after verification succeeds, so changed cipher bytes are
        // rejected here.
        if (!signer.verifySignature(sign)) {
            throw new AppException("SM2验签失败，数据被篡改或公钥不匹配！");
        }
        try {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(false, privateKeyParameters);
            // With the wrong private key, the engine's C3 hash check fails and throws, and the
            // catch below handles it.
            return new String(engine.processBlock(cipher, 0, cipher.length), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AppException("SM2解密失败，私钥不匹配：" + e.getMessage());
        }
    }

    /**
     * 生成SM2公私钥（十六进制）
     *
     * @return publicKey、privateKey
     */
    public static Map<String, String> generateSm2Key() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, new SecureRandom()));
        AsymmetricCipherKeyPair keyPair = generator.generateKeyPair();
        Map<String, String> keyMap = new HashMap<>();
        // getEncoded(false) gives the 65-byte uncompressed point, 04 followed by the 32-byte X and
        // the 32-byte Y, which is 130 hex characters.
        keyMap.put("publicKey", Hex.toHexString(((ECPublicKeyParameters) keyPair.getPublic()).getQ().getEncoded(false)));
        // D is padded to exactly 32 bytes, 64 hex characters, so leading zero bytes are kept.
        keyMap.put("privateKey", Hex.toHexString(BigIntegers.asUnsignedByteArray(32, ((ECPrivateKeyParameters) keyPair.getPrivate()).getD())));
        return keyMap;
    }

    private static ECPublicKeyParameters publicKey(String hex) {
        // decodePoint accepts compressed or uncompressed encodings and throws for a point that is
        // not on the curve.
        return new ECPublicKeyParameters(DOMAIN.getCurve().decodePoint(Hex.decode(hex)), DOMAIN);
    }

    private static ECPrivateKeyParameters privateKey(String hex) {
        // The bytes are read as unsigned, so a leading zero byte does not change D.
        return new ECPrivateKeyParameters(BigIntegers.fromUnsignedByteArray(Hex.decode(hex)), DOMAIN);
    }
}
