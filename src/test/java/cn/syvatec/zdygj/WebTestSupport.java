/*
 * Base for HTTP-level tests. It boots the whole application on a random port against a MariaDB
 * database named by zdygj.test.db, and drops that database once per JVM in a static block before
 * Spring starts. Helpers post JSON or form bodies, read JSON replies, and set up a token user end
 * to end through the service's own endpoints.
 */
package cn.syvatec.zdygj;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * The running service on a random port, on its own test database; calls go through HTTP as a user's would.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = ZdygjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/${zdygj.test.db:zdygj_test}?createDatabaseIfNotExist=true&useUnicode=true&characterEncoding=utf8")
public abstract class WebTestSupport {

    /** The test database, dropped once a run before any test starts the service, so that no earlier run's tables count. */
    public static final String DATABASE = System.getProperty("zdygj.test.db", "zdygj_test");

    static {
        // The static block runs when the class is first initialised, which is before SpringRunner
        // builds the context, so createDatabaseIfNotExist in the datasource URL then recreates the
        // database empty.
        try (Connection connection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "")) {
            // DATABASE is pasted into the SQL unquoted, so the property must hold a plain database
            // name.
            connection.createStatement().execute("DROP DATABASE IF EXISTS " + DATABASE);
        } catch (SQLException e) {
            // A failed connection aborts class initialisation, so every subclass test errors out
            // rather than running on data left by an earlier run.
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    protected TestRestTemplate rest;

    protected ResponseEntity<String> postJson(String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        // A String is sent exactly as given, so callers can pass ready-made or empty JSON text;
        // any other object is serialised with fastjson.
        String text = body instanceof String ? (String) body : JSON.toJSONString(body);
        return rest.postForEntity(path, new HttpEntity<>(text, headers), String.class);
    }

    protected ResponseEntity<String> postForm(String path, String form) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        return rest.postForEntity(path, new HttpEntity<>(form, headers), String.class);
    }

    protected JSONObject getJson(String path) {
        return JSON.parseObject(rest.getForObject(path, String.class));
    }

    protected static JSONObject json(ResponseEntity<String> response) {
        return JSON.parseObject(response.getBody());
    }

    /**
     * Saves a token user granted the given URLs, refreshes the token cache and fetches a token for it.
     */
    protected String tokenFor(String userid, String... urls) {
        // Builds the user record that /v1.0/token/config/save expects: the userid, yxsj, and one
        // row per granted url under zdyjkTokenUrlDOList.
        JSONObject user = new JSONObject();
        user.put("userid", userid);
        user.put("yxsj", 600);
        JSONArray urlList = new JSONArray();
        for (String url : urls) {
            JSONObject row = new JSONObject();
            row.put("url", url);
            urlList.add(row);
        }
        user.put("zdyjkTokenUrlDOList", urlList);
        // The replies to save and refresh are ignored, so a failure at either step shows up only
        // later, when the token is missing or refused.
        postJson("/v1.0/token/config/save", user);
        // Refresh follows save so that the token cache holds the new user before a token is
        // requested.
        postJson("/v1.0/token/config/refresh", "");
        // The userid is inserted into the JSON text unescaped, so it must contain no quotes or
        // backslashes.
        JSONObject body = json(postJson("/rest/getToken", "{\"data\":{\"userid\":\"" + userid + "\"}}"));
        // Expects data to be an array whose first element has a token field; any other reply shape
        // throws here.
        return body.getJSONArray("data").getJSONObject(0).getString("token");
    }
}
