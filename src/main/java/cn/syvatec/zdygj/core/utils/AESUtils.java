/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding. The 128-bit key is
 * derived on every call from the SHA-256 digest of CommonConstantUtils.SALTS. Ciphertext is Base64
 * text, and decryption reads the result back as UTF-8. Any failure is rethrown as AppException
 * carrying the original message.
 */
package cn.syvatec.zdygj.core.utils;

import cn.syvatec.zdygj.core.ex.AppException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密：密钥取 CommonConstantUtils.SALTS 的 SHA-256 摘要前16字节，密文为 Base64 文本。
 * ECB 模式下同一明文总得同一密文，按加密字段查询（CommonMapperEncryptAdapter）才能命中。
 */
public class AESUtils {

    private static final String ALGORITHM = "AES";

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private AESUtils() {
    }

    /**
     * 加密
     * @param content 明文
     * @return Base64 密文
     */
    public static String encrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey());
            // A null content throws inside the try block and surfaces as AppException.
            return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new AppException("AES加密失败：" + e.getMessage());
        }
    }

    /**
     * 解密
     * @param content Base64 密文
     * @return 明文
     */
    public static String decrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey());
            // Bad Base64, a wrong key and bad padding all end up in the catch block below.
            return new String(cipher.doFinal(Base64.getDecoder().decode(content)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AppException("AES解密失败：" + e.getMessage());
        }
    }

    private static SecretKeySpec getKey() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(CommonConstantUtils.SALTS.getBytes(StandardCharsets.UTF_8));
        // Cutting the 32-byte digest down to 16 bytes gives an AES-128 key.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), ALGORITHM);
    }
}
