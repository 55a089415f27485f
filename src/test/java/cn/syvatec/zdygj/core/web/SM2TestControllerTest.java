/*
 * Checks the SM2 endpoints: key pair generation, encryption and decryption. Each call takes the
 * local private key and the remote public key as query parameters. Text encrypted with A's private
 * key and B's public key opens only with B's private key and A's public key. Wrong key pairs and
 * altered ciphertext are refused with a 500 whose message starts with "SM2". The nokey endpoint
 * uses the configured keys instead of parameters.
 */
package cn.syvatec.zdygj.core.web;

import cn.syvatec.zdygj.WebTestSupport;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SM2TestControllerTest extends WebTestSupport {

    /**
     * Contains non-ASCII text, so the check that the cipher hides it is meaningful.
     */
    private static final String PLAIN = "{\"name\":\"张三\",\"n\":1}";

    @Value("${sm2.local.privateKey}")
    private String localPrivateKey;
    @Value("${sm2.remote.publicKey}")
    private String remotePublicKey;

    private JSONObject keyPair() {
        JSONObject pair = json(postJson("/v1.0/sm2/get/keypair", "")).getJSONObject("data");
        // Hex formats: the public key is "04" plus 128 hex digits, an uncompressed 64-byte point,
        // and the private key is 32 bytes as 64 hex digits.
        assertTrue(pair.getString("publicKey").matches("04[0-9a-f]{128}"));
        assertTrue(pair.getString("privateKey").matches("[0-9a-f]{64}"));
        return pair;
    }

    private ResponseEntity<String> call(String path, String privateKey, String publicKey, String body) {
        return postJson(path + "?localPrivateKey=" + privateKey + "&remotePublicKey=" + publicKey, body);
    }

    private static void assertRefused(ResponseEntity<String> response) {
        assertEquals(500, response.getStatusCodeValue());
        assertTrue(json(response).getString("message").startsWith("SM2"));
    }

    @Test
    public void encryptedTextDecryptsWithPairedKeysAndIsRefusedOtherwise() {
        JSONObject a = keyPair();
        JSONObject b = keyPair();
        String cipher = json(call("/v1.0/sm2/encrypt", a.getString("privateKey"), b.getString("publicKey"), PLAIN)).getString("data");
        // The plaintext name must not appear in the returned cipher JSON.
        assertTrue(!cipher.contains("张三"));

        JSONObject plain = json(call("/v1.0/sm2/decrypt", b.getString("privateKey"), a.getString("publicKey"), cipher));
        assertEquals(PLAIN, plain.getString("data"));

        // Swapping the roles, or using B's own public key instead of the sender's, must both be
        // refused.
        assertRefused(call("/v1.0/sm2/decrypt", a.getString("privateKey"), b.getString("publicKey"), cipher));
        assertRefused(call("/v1.0/sm2/decrypt", b.getString("privateKey"), b.getString("publicKey"), cipher));
        JSONObject tampered = JSONObject.parseObject(cipher);
        String data = tampered.getString("data");
        // Changes only the first character of the data field, to "B" if it was "A" and to "A"
        // otherwise, so it always differs. For example "Qx…" becomes "Ax…".
        tampered.put("data", (data.charAt(0) == 'A' ? "B" : "A") + data.substring(1));
        assertRefused(call("/v1.0/sm2/decrypt", b.getString("privateKey"), a.getString("publicKey"), tampered.toJSONString()));
    }

    @Test
    public void decryptNokeyOpensWhatTheConfiguredKeysEncrypted() {
        // Encrypted with the configured local private key for the configured remote public key,
        // and then opened by nokey with no keys passed.
        String cipher = json(call("/v1.0/sm2/encrypt", localPrivateKey, remotePublicKey, PLAIN)).getString("data");
        assertEquals(PLAIN, json(postJson("/v1.0/sm2/decrypt/nokey", cipher)).getString("data"));

        JSONObject other = keyPair();
        // Same recipient but a different sender key. Refusal shows the sender's key takes part in
        // what nokey checks.
        String foreign = json(call("/v1.0/sm2/encrypt", other.getString("privateKey"), remotePublicKey, PLAIN)).getString("data");
        assertRefused(postJson("/v1.0/sm2/decrypt/nokey", foreign));
    }
}
