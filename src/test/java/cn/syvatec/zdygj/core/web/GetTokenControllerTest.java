/*
 * Checks /rest/getToken against token users saved through the config endpoints. The refresh call
 * after saving makes the token endpoint see them. A known user gets head status 70001 and a JWT in
 * data[0].token. The JWT is parsed with the configured audience secret, and its lifetime is
 * checked against yxsj, which defaults to 180 seconds. Unknown users, users whose limitdate has
 * passed, and bodies that are not JSON get distinct status codes and no data.
 */
package cn.syvatec.zdygj.core.web;

import cn.syvatec.estateplat.utils.JwtUtil;
import cn.syvatec.zdygj.WebTestSupport;
import cn.syvatec.zdygj.core.entity.Audience;

import com.alibaba.fastjson.JSONObject;

import io.jsonwebtoken.Claims;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class GetTokenControllerTest extends WebTestSupport {

    /**
     * Holds the Base64 secret the issued JWT is signed with, so the test can parse and read its
     * claims.
     */
    @Autowired
    private Audience audience;

    private JSONObject getToken(String body) {
        return json(postJson("/rest/getToken", body));
    }

    /**
     * yxsj and limitdate may be null, which is how the default-lifetime case is set up.
     */
    private void saveUser(String id, String userid, Object yxsj, String limitdate) {
        JSONObject user = new JSONObject();
        user.put("id", id);
        user.put("userid", userid);
        user.put("yxsj", yxsj);
        user.put("limitdate", limitdate);
        postJson("/v1.0/token/config/save", user);
    }

    @Test
    public void tokenIsIssuedForTheUsersLifetime() {
        saveUser("tk-issue-1", "tk-issue-600", 600, "2099-01-01 00:00:00");
        saveUser("tk-issue-2", "tk-issue-dflt", null, null);
        // Without this refresh the users saved above are not expected to be seen by the token
        // endpoint.
        postJson("/v1.0/token/config/refresh", "");

        JSONObject body = getToken("{\"data\":{\"userid\":\"tk-issue-600\"}}");
        assertEquals("70001", body.getJSONObject("head").getString("statusCode"));
        Claims claims = JwtUtil.parseJWT(body.getJSONArray("data").getJSONObject(0).getString("token"), audience.getBase64Secret());
        assertEquals("tk-issue-600", claims.get("userid"));
        // Lifetime in whole seconds: exp minus iat, in milliseconds, divided by 1000. It must
        // equal the saved yxsj of 600.
        assertEquals(600, (claims.getExpiration().getTime() - claims.getIssuedAt().getTime()) / 1000);

        // 未配置有效时间时为 180 秒
        body = getToken("{\"data\":{\"userid\":\"tk-issue-dflt\"}}");
        claims = JwtUtil.parseJWT(body.getJSONArray("data").getJSONObject(0).getString("token"), audience.getBase64Secret());
        assertEquals(180, (claims.getExpiration().getTime() - claims.getIssuedAt().getTime()) / 1000);
    }

    @Test
    public void tokenIsRefusedForUnknownExpiredUserAndBadJson() {
        // limitdate lies in the past, which is what makes this user expired rather than unknown.
        saveUser("tk-refuse-1", "tk-refuse-old", 600, "2020-01-01 00:00:00");
        postJson("/v1.0/token/config/refresh", "");

        JSONObject unknown = getToken("{\"data\":{\"userid\":\"tk-refuse-nobody\"}}");
        assertEquals("70014", unknown.getJSONObject("head").getString("statusCode"));
        assertNull(unknown.get("data"));

        JSONObject expired = getToken("{\"data\":{\"userid\":\"tk-refuse-old\"}}");
        assertEquals("70012", expired.getJSONObject("head").getString("statusCode"));
        assertNull(expired.get("data"));

        // The same endpoint with a body that is not JSON gives 70006.
        assertEquals("70006", getToken("not json").getJSONObject("head").getString("statusCode"));
    }
}
