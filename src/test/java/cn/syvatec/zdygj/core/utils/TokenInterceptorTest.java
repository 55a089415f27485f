/*
 * Drives the token interceptor through a guarded SQL interface saved before each test, checking
 * the head statusCode of each refusal. The tests cover missing, malformed, wrongly signed, expired
 * and unknown-user tokens, ungranted URLs, an expired user and an IP-bound user. A granted call is
 * traced to its log row, which records the userid the interceptor sets. Token users are saved
 * through /v1.0/token/config/save and take effect only after /v1.0/token/config/refresh.
 */
package cn.syvatec.zdygj.core.utils;

import cn.syvatec.estateplat.utils.JwtUtil;
import cn.syvatec.zdygj.WebTestSupport;
import cn.syvatec.zdygj.core.entity.Audience;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.Assert.assertEquals;

public class TokenInterceptorTest extends WebTestSupport {

    /**
     * Requests use PATH without the context prefix, while grants and the interceptor match URL
     * with /zdygj in front.
     */
    private static final String PATH = "/zdyjk/tkguard/m/f";

    private static final String URL = "/zdygj" + PATH;

    @Autowired
    private Audience audience;

    @Autowired
    private DataSource dataSource;

    /**
     * 受保护的真实接口：一条 SQL 接口，调用日志存库（日志中记下请求属性 userid）
     */
    @Before
    public void saveGuardedInterface() throws Exception {
        JSONObject jk = new JSONObject();
        jk.put("id", "tk-guard-jk");
        jk.put("crlj", "/tkguard/m/f");
        jk.put("jkmc", "令牌守卫接口");
        jk.put("jktype", "sql");
        jk.put("jgtype", "list");
        jk.put("jkkg", "1");
        jk.put("logtype", "db");
        // Nothing sends x, so the condition is dropped and the query always returns one row with a
        // = 'ok'.
        jk.put("zxsql", Base64.getEncoder().encodeToString(URLEncoder.encode("select 'ok' as a from dual where 1=1 #{x}", "UTF-8").getBytes("UTF-8")));
        jk.put("ccjson", "{\"rows\":[{\"a\":\"data.a\"}]}");
        JSONObject cxtj = new JSONObject();
        cxtj.put("zddm", "x");
        cxtj.put("cxtj", "and 1 = #{x}");
        jk.put("zdyjkCxtjDOList", Collections.singletonList(cxtj));
        postJson("/v1.0/zdyjk/save", jk);
    }

    private String statusCode(String path) {
        return JSON.parseObject(rest.getForObject(path, String.class)).getJSONObject("head").getString("statusCode");
    }

    /**
     * Signs a JWT with a userid claim directly, skipping token issuing, so a test can pick the
     * lifetime and the secret; a negative ttl gives a token that has already expired.
     */
    private String signed(String userid, long ttlMillis, String secret) {
        Map<String, Object> claims = new HashMap<>();
        claims.put("userid", userid);
        return JwtUtil.createJWT(claims, null, ttlMillis, secret);
    }

    @Test
    public void grantedCallGoesThroughWithUserid() throws Exception {
        String token = tokenFor("tk-guard-ok", URL);
        // nanoTime makes the body unique, so the log query finds only this call's row.
        String marker = "{\"n\":\"" + System.nanoTime() + "\"}";

        JSONObject body = json(postJson(PATH + "?token=" + token, marker));
        assertEquals("ok", body.getJSONArray("rows").getJSONObject(0).getString("a"));

        // 调用日志在另一线程写入，其 userid 来自拦截器放入的请求属性
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        // The log is written on another thread, so the query is retried up to 50 times at 100 ms.
        List<String> userids = Collections.emptyList();
        for (int i = 0; i < 50 && userids.isEmpty(); i++) {
            Thread.sleep(100);
            userids = jdbcTemplate.queryForList("select userid from HLW_ZDYJK_LOG where body = ?", String.class, marker);
        }
        assertEquals(Collections.singletonList("tk-guard-ok"), userids);
    }

    @Test
    public void badOrMissingTokenIsRefused() {
        String secret = audience.getBase64Secret();
        // A missing token gives 70009, both here and on the /v1.0/zdylc/lczx path.
        assertEquals("70009", statusCode(PATH));
        assertEquals("70009", json(postJson("/v1.0/zdylc/lczx/tkguard", "{}")).getJSONObject("head").getString("statusCode"));
        // A malformed token and a token signed with another secret both give 70010.
        assertEquals("70010", statusCode(PATH + "?token=abc.def.ghi"));
        assertEquals("70010", statusCode(PATH + "?token=" + signed("tk-guard-ok", 60000, Base64.getEncoder().encodeToString("another-secret-of-32-bytes-long!".getBytes()))));
        // An expired token also gives 70009, and a valid token for a user that has no config gives
        // 70014.
        assertEquals("70009", statusCode(PATH + "?token=" + signed("tk-guard-ok", -60000, secret)));
        assertEquals("70014", statusCode(PATH + "?token=" + signed("tk-guard-nobody", 60000, secret)));
    }

    @Test
    public void userRulesAreChecked() {
        // 未授权的地址
        String token = tokenFor("tk-guard-other", "/zdygj/zdyjk/tkguard/m/other");
        // A valid token whose grants do not include URL gives 70013.
        assertEquals("70013", statusCode(PATH + "?token=" + token));

        // 已过期的用户
        JSONObject old = new JSONObject();
        old.put("id", "tk-guard-old");
        old.put("userid", "tk-guard-old");
        // limitdate lies in the past, so a correctly signed token for this user gives 70012.
        old.put("limitdate", "2020-01-01 00:00:00");
        old.put("zdyjkTokenUrlDOList", JSONArray.parseArray("[{\"url\":\"" + URL + "\"}]"));
        postJson("/v1.0/token/config/save", old);
        postJson("/v1.0/token/config/refresh", "");
        assertEquals("70012", statusCode(PATH + "?token=" + signed("tk-guard-old", 60000, audience.getBase64Secret())));

        // 绑定 ip 的用户：他处调用被拒，自该 ip 调用通过
        JSONObject ipUser = new JSONObject();
        ipUser.put("id", "tk-guard-ip");
        ipUser.put("userid", "tk-guard-ip");
        ipUser.put("ip", "10.1.2.3");
        ipUser.put("yxsj", 600);
        ipUser.put("zdyjkTokenUrlDOList", JSONArray.parseArray("[{\"url\":\"" + URL + "\"}]"));
        postJson("/v1.0/token/config/save", ipUser);
        postJson("/v1.0/token/config/refresh", "");
        String ipToken = json(postJson("/rest/getToken", "{\"data\":{\"userid\":\"tk-guard-ip\"}}"))
                .getJSONArray("data").getJSONObject(0).getString("token");
        // The IP-bound user is refused with 70011 from the test client's own address.
        assertEquals("70011", statusCode(PATH + "?token=" + ipToken));
        HttpHeaders headers = new HttpHeaders();
        headers.set("X-Forwarded-For", "10.1.2.3");
        String passed = rest.exchange(PATH + "?token=" + ipToken, HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody();
        assertEquals("ok", JSON.parseObject(passed).getJSONArray("rows").getJSONObject(0).getString("a"));
    }
}
