/*
 * Exercises forwarding interfaces end to end. A Python stub started once per class issues tokens,
 * and a JDK HttpServer built before the first test stands in for the upstream system. Each test
 * saves interface configs through /v1.0/zdyjk/save, gets a token granting the interface URLs,
 * calls /zdyjk/v1/{id}/m, and compares the reshaped reply with what the upstream saw. The upstream
 * server and token process live in static fields, so every test shares them until @AfterClass
 * stops both. Several tests save the same interface ids with different fields.
 */
package cn.syvatec.zdygj.core.service.jkzh;

import cn.syvatec.zdygj.WebTestSupport;
import cn.syvatec.zdygj.core.entity.zdyjk.HlwZdyjkLogDO;
import cn.syvatec.zdygj.core.mybatis.mapper.EntityMapper;
import cn.syvatec.zdygj.core.mybatis.mapper.Example;
import cn.syvatec.zdygj.core.service.HttpClientService;
import cn.syvatec.zdygj.core.utils.UrlUtils;
import cn.syvatec.zdygj.core.utils.SM2EncryptDecryptUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Forwarding interfaces called over HTTP against an upstream server in the test; fetched tokens from stubs/token_server.py.
 */
public class ForwardingInterfaceTest extends WebTestSupport {

    /**
     * Started in startTokenServer and destroyed in stop.
     */
    private static Process tokenServer;
    private static HttpServer upstream;

    /**
     * This key pair is used both by the /sm2 stub and by the tests that encrypt request bodies as
     * a partner would.
     */
    @Value("${sm2.local.publicKey}")
    private String localPublicKey;
    @Value("${sm2.remote.privateKey}")
    private String remotePrivateKey;
    @Autowired
    private EntityMapper entityMapper;
    @Autowired
    private HttpClientService httpClientService;

    @BeforeClass
    public static void startTokenServer() throws Exception {
        // The port is passed to the stub as an argument; inheritIO sends the stub's output to the
        // test console.
        tokenServer = new ProcessBuilder("python3", "stubs/token_server.py", "18090").inheritIO().start();
        // Polls up to 50 times at 100 ms until a TCP connect succeeds. If the port never opens,
        // setup simply ends after about five seconds without failing.
        for (int i = 0; i < 50; i++) {
            try (Socket ignored = new Socket("127.0.0.1", 18090)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stop() {
        tokenServer.destroy();
        if (upstream != null) {
            upstream.stop(0);
            upstream = null;
        }
    }

    /**
     * /echo answers what it got; /sm2 is a partner that decrypts and encrypts with the remote key pair.
     */
    @Before
    public void startUpstream() throws IOException {
        // The server is built in @Before rather than @BeforeClass because it needs the injected
        // keys, which are instance fields; this guard keeps it to a single server for the whole
        // class.
        if (upstream != null) {
            return;
        }
        // Copied into locals so the handlers capture the key strings rather than the first test
        // instance.
        String privateKey = remotePrivateKey;
        String publicKey = localPublicKey;
        // Port 0 lets the OS choose a free port; upstreamUrl reads the chosen port back.
        upstream = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        upstream.createContext("/echo", ex -> {
            String body = IOUtils.toString(ex.getRequestBody(), StandardCharsets.UTF_8);
            JSONObject reply = new JSONObject();
            reply.put("method", ex.getRequestMethod());
            reply.put("path", ex.getRequestURI().getPath());
            // The raw query keeps percent-encoding as received, so tests decode it themselves with
            // UrlUtils.getUrlParams.
            reply.put("query", ex.getRequestURI().getRawQuery());
            // A blank body is stored as null, and fastjson leaves null values out of toJSONString
            // by default. That is why a GET echo has no body key, as the transferget assertion
            // expects.
            reply.put("body", StringUtils.isBlank(body) ? null : JSON.parse(body));
            send(ex, reply.toJSONString());
        });
        upstream.createContext("/sm2", ex -> {
            // The stub plays the partner: it decrypts with the remote private key and the local
            // public key, then encrypts its reply with the same pair.
            String plain = SM2EncryptDecryptUtils.decryptData(IOUtils.toString(ex.getRequestBody(), StandardCharsets.UTF_8), privateKey, publicKey);
            JSONObject reply = new JSONObject();
            reply.put("echo", JSON.parse(plain));
            send(ex, SM2EncryptDecryptUtils.encryptData(reply.toJSONString(), privateKey, publicKey));
        });
        upstream.start();
    }

    private static void send(HttpExchange ex, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        // The length is the UTF-8 byte count, not the character count, so replies with Chinese
        // text are sent whole.
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private String upstreamUrl(String path) {
        return "http://127.0.0.1:" + upstream.getAddress().getPort() + path;
    }

    /**
     * Builds a minimal switched-on interface (jkkg "1"). Its crlj /v1/{id}/m is called under
     * /zdyjk, and a token has to grant it as /zdygj/zdyjk/v1/{id}/m.
     */
    private static JSONObject jk(String id, String dyjkff, String cclj) {
        JSONObject jk = new JSONObject();
        jk.put("id", id);
        jk.put("crlj", "/v1/" + id + "/m");
        jk.put("jkmc", id);
        jk.put("jktype", "jk");
        jk.put("dyjkff", dyjkff);
        jk.put("cclj", cclj);
        jk.put("jkkg", "1");
        jk.put("zxsql", "");
        return jk;
    }

    /**
     * sign chooses where the field goes ("head" becomes a query parameter, "path" a path segment),
     * zddm is the incoming parameter name, ccdm the outgoing name, and sxh the segment order.
     */
    private static JSONObject zdxx(String sign, String zddm, String ccdm, String sxh) {
        JSONObject zdxx = new JSONObject();
        zdxx.put("zdm", zddm);
        zdxx.put("zddm", zddm);
        zdxx.put("ccdm", ccdm);
        zdxx.put("sign", sign);
        zdxx.put("sxh", sxh);
        return zdxx;
    }

    /**
     * A rest (or get) interface: head field h1 goes on as query parameter k, the given path fields as path segments.
     */
    private void saveEchoInterface(String id, String dyjkff, JSONObject... pathFields) {
        JSONObject jk = jk(id, dyjkff, upstreamUrl("/echo"));
        // bzcrjson builds the upstream body: for input {"a":{"name":"x"}} it sends {"n":"x"}.
        // ccjson then picks reply keys out of the echo, so "n" reads body.n back as "x".
        jk.put("bzcrjson", "{\"n\":\"a.name\"}");
        jk.put("ccjson", "{\"m\":\"method\",\"p\":\"path\",\"q\":\"query\",\"n\":\"body.n\"}");
        JSONArray zdxx = new JSONArray();
        // Head field h1 is sent on as query parameter k, so h1=v1 reaches the upstream as k=v1.
        zdxx.add(zdxx("head", "h1", "k", null));
        zdxx.addAll(Arrays.asList(pathFields));
        jk.put("zdyjkZdxxDOList", zdxx);
        postJson("/v1.0/zdyjk/save", jk);
    }

    @Test
    public void restPostsReshapedBodyWithHeadAndPathFieldsAndReshapesReply() {
        saveEchoInterface("fwdrest", "rest", zdxx("path", "p1", null, "1"));
        String token = tokenFor("fwd-rest", "/zdygj/zdyjk/v1/fwdrest/m");
        JSONObject reply = json(postJson("/zdyjk/v1/fwdrest/m?token=" + token + "&h1=v1&p1=s1", "{\"a\":{\"name\":\"x\"}}"));
        // Traced: POST to /echo plus segment s1 from p1, query k=v1 from h1, and n taken from the
        // echoed body.
        assertEquals(JSON.parseObject("{\"m\":\"POST\",\"p\":\"/echo/s1\",\"q\":\"k=v1\",\"n\":\"x\"}"), reply);
    }

    @Test
    public void getSendsHeadAndPathFieldsAndReshapesReply() {
        // The fields are listed as p2 then p1, but sxh orders the segments, so the path becomes
        // /echo/s1/s2.
        saveEchoInterface("fwdget", "get", zdxx("path", "p2", null, "2"), zdxx("path", "p1", null, "1"));
        String token = tokenFor("fwd-get", "/zdygj/zdyjk/v1/fwdget/m");
        JSONObject reply = JSON.parseObject(rest.getForObject("/zdyjk/v1/fwdget/m?token=" + token + "&h1=v1&p1=s1&p2=s2", String.class));
        // There is no n key because a GET sends no body, so body.n has nothing to map.
        assertEquals(JSON.parseObject("{\"m\":\"GET\",\"p\":\"/echo/s1/s2\",\"q\":\"k=v1\"}"), reply);
    }

    @Test
    public void transfersPassQueryAndBodyThroughWithFetchedToken() {
        // A transfer interface has no field config: the caller's query goes through unchanged
        // apart from the token.
        JSONObject get = jk("fwdtget", "transferget", upstreamUrl("/echo/tg"));
        postJson("/v1.0/zdyjk/save", get);
        JSONObject post = jk("fwdtpost", "transferpost", upstreamUrl("/echo/tp"));
        // With zdtoken set, the forwarded query carries a token fetched from the stub (32 hex
        // characters) in front of the caller's parameters.
        post.put("zdtoken", "bdcdj");
        postJson("/v1.0/zdyjk/save", post);
        String token = tokenFor("fwd-transfer", "/zdygj/zdyjk/v1/fwdtget/m", "/zdygj/zdyjk/v1/fwdtpost/m");

        JSONObject got = JSON.parseObject(rest.getForObject("/zdyjk/v1/fwdtget/m?token=" + token + "&a=1", String.class));
        // Only a=1 arrives upstream: the caller's token is not passed on.
        assertEquals(JSON.parseObject("{\"method\":\"GET\",\"path\":\"/echo/tg\",\"query\":\"a=1\"}"), got);

        JSONObject posted = json(postJson("/zdyjk/v1/fwdtpost/m?token=" + token + "&a=1", "{\"x\":\"1\"}"));
        assertEquals("POST", posted.getString("method"));
        assertEquals("1", posted.getJSONObject("body").getString("x"));
        // The message argument shows the actual query if the pattern fails.
        assertTrue(posted.getString("query"), posted.getString("query").matches("token=[0-9a-f]{32}&a=1"));
    }

    @Test
    public void loopCallsTargetInterfaceWithReshapedInputAndReshapesItsReply() {
        saveEchoInterface("fwdrest", "rest", zdxx("path", "p1", null, "1"));
        // For a loop interface, cclj names another saved interface path rather than a URL.
        JSONObject loop = jk("fwdloop", "loop", "/v1/fwdrest/m");
        loop.put("bzcrjson", "{\"a\":{\"name\":\"who\"}}");
        loop.put("ccjson", "{\"answer\":\"n\",\"where\":\"p\"}");
        postJson("/v1.0/zdyjk/save", loop);
        String token = tokenFor("fwd-loop", "/zdygj/zdyjk/v1/fwdloop/m");
        // Traced: {"who":"y"} becomes {"a":{"name":"y"}}; fwdrest then posts {"n":"y"} with p1=s3
        // to /echo/s3; loop's ccjson takes n and p from fwdrest's reply as answer and where.
        JSONObject reply = json(postJson("/zdyjk/v1/fwdloop/m?token=" + token + "&p1=s3", "{\"who\":\"y\"}"));
        assertEquals(JSON.parseObject("{\"answer\":\"y\",\"where\":\"/echo/s3\"}"), reply);

        // The loop target is not configured, so the call fails with 500 and a message naming the
        // missing path.
        JSONObject broken = jk("fwdloopx", "loop", "/v1/fwd-nowhere/m");
        broken.put("bzcrjson", "{}");
        postJson("/v1.0/zdyjk/save", broken);
        token = tokenFor("fwd-loopx", "/zdygj/zdyjk/v1/fwdloopx/m");
        ResponseEntity<String> refused = postJson("/zdyjk/v1/fwdloopx/m?token=" + token, "{}");
        assertEquals(500, refused.getStatusCodeValue());
        assertTrue(json(refused).getString("message").contains("/v1/fwd-nowhere/m"));
    }

    @Test
    public void sm2InterfaceDecryptsInputAndEncryptsOutput() {
        JSONObject jk = jk("fwdsm2", "rest", upstreamUrl("/sm2"));
        // encrypttype sm2 makes the interface decrypt the incoming body and encrypt its reply.
        jk.put("encrypttype", "sm2");
        jk.put("bzcrjson", "{\"n\":\"a.name\"}");
        jk.put("ccjson", "{\"got\":\"echo.n\"}");
        postJson("/v1.0/zdyjk/save", jk);
        String token = tokenFor("fwd-sm2", "/zdygj/zdyjk/v1/fwdsm2/m");
        // The test encrypts as the partner would, with the remote private key and the local public
        // key, the same roles the /sm2 stub uses.
        String body = SM2EncryptDecryptUtils.encryptData("{\"a\":{\"name\":\"秘密\"}}", remotePrivateKey, localPublicKey);

        ResponseEntity<String> reply = postJson("/zdyjk/v1/fwdsm2/m?token=" + token, body);
        assertEquals(200, reply.getStatusCodeValue());
        assertTrue(json(reply).containsKey("sign"));
        // The decrypt endpoint is called with the roles swapped, so it reads the reply the way the
        // partner would.
        JSONObject plain = json(postJson("/v1.0/sm2/decrypt?localPrivateKey=" + remotePrivateKey + "&remotePublicKey=" + localPublicKey, reply.getBody()));
        assertEquals("秘密", JSON.parseObject(plain.getString("data")).getString("got"));

        // This body comes from a freshly generated private key rather than the configured pair,
        // and the interface refuses it with a 500 whose message mentions SM2.
        String foreign = SM2EncryptDecryptUtils.encryptData("{\"a\":{}}", SM2EncryptDecryptUtils.generateSm2Key().get("privateKey"), localPublicKey);
        ResponseEntity<String> refused = postJson("/zdyjk/v1/fwdsm2/m?token=" + token, foreign);
        assertEquals(500, refused.getStatusCodeValue());
        assertTrue(json(refused).getString("message").contains("SM2"));
    }

    @Test
    public void interfaceWithLogtypeWritesLogRow() throws InterruptedException {
        JSONObject jk = jk("fwdlog", "transferpost", upstreamUrl("/echo"));
        // logtype "db" makes each call write a row to the log table read through HlwZdyjkLogDO.
        jk.put("logtype", "db");
        postJson("/v1.0/zdyjk/save", jk);
        String token = tokenFor("fwd-log", "/zdygj/zdyjk/v1/fwdlog/m");
        // A random nonce makes the body unique, so the query finds this call's row only.
        String nonce = UUID.randomUUID().toString();
        String body = "{\"nonce\":\"" + nonce + "\"}";
        assertEquals(200, postJson("/zdyjk/v1/fwdlog/m?token=" + token, body).getStatusCodeValue());

        Example example = new Example(HlwZdyjkLogDO.class);
        example.createCriteria().andEqualTo("jkid", "fwdlog").andEqualTo("body", body);
        List<HlwZdyjkLogDO> rows = entityMapper.selectByExample(example);
        // The log row is written asynchronously, so the query is retried up to 50 times at 100 ms
        // before asserting.
        for (int i = 0; i < 50 && rows.isEmpty(); i++) {
            Thread.sleep(100);
            rows = entityMapper.selectByExample(example);
        }
        assertEquals(1, rows.size());
        assertEquals("fwd-log", rows.get(0).getUserid());
        assertEquals("/v1/fwdlog/m", rows.get(0).getCrlj());
        // The head column holds the raw query string the caller sent.
        assertEquals("token=" + token, rows.get(0).getHead());
        assertTrue(rows.get(0).getResult().contains(nonce));
    }

    /**
     * A value with a space and '&' (sent encoded by the caller) reaches the upstream as that value, in path and query.
     */
    @Test
    public void valuesWithSpaceAndAmpersandReachUpstreamUnchanged() {
        // These saves replace interface ids used by other tests with configs suited to this one:
        // fwdrest gets three path fields and fwdget one.
        saveEchoInterface("fwdrest", "rest", zdxx("path", "p3", null, "3"), zdxx("path", "p2", null, "2"), zdxx("path", "p1", null, "1"));
        saveEchoInterface("fwdget", "get", zdxx("path", "p1", null, "1"));
        postJson("/v1.0/zdyjk/save", jk("fwdtget", "transferget", upstreamUrl("/echo")));
        postJson("/v1.0/zdyjk/save", jk("fwdtpost", "transferpost", upstreamUrl("/echo")));
        String v = "a b&c";
        // The values go in as RestTemplate URI variables, and the same query template is used for
        // all four interfaces; fields an interface does not configure are ignored.
        Map<String, String> vars = ImmutableMap.of("v", v, "t", tokenFor("fwd-enc", "/zdygj/zdyjk/v1/fwdrest/m",
                "/zdygj/zdyjk/v1/fwdget/m", "/zdygj/zdyjk/v1/fwdtget/m", "/zdygj/zdyjk/v1/fwdtpost/m"));
        String query = "/m?token={t}&h1={v}&p1={v}&p2=2&p3=3";
        Map<String, String> all = ImmutableMap.of("h1", v, "p1", v, "p2", "2", "p3", "3");

        JSONObject reply = JSON.parseObject(rest.postForObject("/zdyjk/v1/fwdrest" + query, "{}", String.class, vars));
        // The space and '&' arrive decoded inside the path segment, followed by segments 2 and 3
        // in sxh order.
        assertEquals("/echo/a b&c/2/3", reply.getString("p"));
        assertEquals(ImmutableMap.of("k", v), UrlUtils.getUrlParams(reply.getString("q")));
        reply = JSON.parseObject(rest.getForObject("/zdyjk/v1/fwdget" + query, String.class, vars));
        assertEquals("/echo/a b&c", reply.getString("p"));
        assertEquals(ImmutableMap.of("k", v), UrlUtils.getUrlParams(reply.getString("q")));
        reply = JSON.parseObject(rest.getForObject("/zdyjk/v1/fwdtget" + query, String.class, vars));
        // A transfer passes every caller parameter except the token, so the decoded query equals
        // all.
        assertEquals(all, UrlUtils.getUrlParams(reply.getString("query")));
        reply = JSON.parseObject(rest.postForObject("/zdyjk/v1/fwdtpost" + query, "{}", String.class, vars));
        assertEquals(all, UrlUtils.getUrlParams(reply.getString("query")));
    }

    @Test
    public void postWithStringSendsUtf8Body() throws IOException {
        // Calls HttpClientService directly, without an interface, to check that a Chinese body
        // round-trips through the echo as UTF-8.
        byte[] reply = httpClientService.doPostWithString(upstreamUrl("/echo"), "{\"n\":\"秘密\"}");
        assertEquals("秘密", JSON.parseObject(new String(reply, StandardCharsets.UTF_8)).getJSONObject("body").getString("n"));
    }
}
