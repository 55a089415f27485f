/*
 * Saves SQL interfaces under a random module per test and calls them with a token granting that
 * module's paths. The tests cover the list, page and loop result kinds, another data source,
 * required fields, and interfaces that are switched off or missing. Every query is confined to the
 * sqljk rows inserted before each test. Optional condition fragments fill #{...} placeholders in
 * the SQL and are dropped when their value is blank.
 */
package cn.syvatec.zdygj.core.service.jkzh;

import cn.syvatec.zdygj.WebTestSupport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.Assert.assertEquals;

/**
 * SQL interfaces (jktype sql) called over /zdyjk/{version}/{module}/{method} with a granted token:
 * result kinds list, page and loop, on rows of HLW_ZD_SQLX that this test owns.
 */
public class SqlInterfaceTest extends WebTestSupport {

    /** Rows are keyed by the aliases, not the column names. */
    private static final String SQL = "select DM as code, MC as title from HLW_ZD_SQLX where DM like 'sqljk%' #{data.dm} #{dm} order by DM";
    /**
     * Output template: data becomes an array whose rows take dm from the SQL alias code and mc
     * from title.
     */
    private static final String ROWS = "{\"data\":[{\"dm\":\"data.code\",\"mc\":\"data.title\"}]}";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * A fresh module per test keeps the interface paths and the token user from clashing with
     * earlier runs or other tests.
     */
    private String module;

    @Before
    public void rows() {
        // INSERT IGNORE leaves existing keys alone, so this runs before every test without
        // duplicate-key errors.
        jdbcTemplate.update("INSERT IGNORE INTO HLW_ZD_SQLX (DM, MC) VALUES ('sqljk1', '甲'), ('sqljk2', '乙'), ('sqljk3', '丙')");
        module = "sqljk" + UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * Saves an SQL interface /v1/{module}/{method} as the page does; the conditions are data.dm (body) and dm (query string).
     */
    private JSONObject sqlInterface(String method, String jgtype, String sql) throws Exception {
        JSONObject jk = new JSONObject();
        jk.put("crlj", "/v1/" + module + "/" + method);
        jk.put("jktype", "sql");
        jk.put("jgtype", jgtype);
        jk.put("jkkg", "1");
        jk.put("zxsql", Base64.getEncoder().encodeToString(URLEncoder.encode(sql, "UTF-8").getBytes(StandardCharsets.UTF_8)));
        jk.put("ccjson", ROWS);
        // zdid names a body path and zddm a query parameter. When the value is present, the cxtj
        // fragment replaces the matching #{...} in the SQL.
        jk.put("zdyjkCxtjDOList", JSONArray.parseArray("[{\"zdid\":\"data.dm\",\"cxtj\":\"and DM = #{data.dm}\"},"
                + "{\"zddm\":\"dm\",\"cxtj\":\"and DM = #{dm}\"}]"));
        return jk;
    }

    private void save(JSONObject jk) {
        // Saving succeeds only when the reply head carries statusCode 200.
        assertEquals(200, json(postJson("/v1.0/zdyjk/save", jk)).getJSONObject("head").getIntValue("statusCode"));
    }

    /**
     * The token user is the module name, and each URL carries the /zdygj context prefix the
     * interceptor checks.
     */
    private String token(String... methods) {
        String[] urls = new String[methods.length];
        for (int i = 0; i < methods.length; i++) {
            urls[i] = "/zdygj/zdyjk/v1/" + module + "/" + methods[i];
        }
        return tokenFor(module, urls);
    }

    private JSONObject post(String method, String token, String body) {
        return json(postJson("/zdyjk/v1/" + module + "/" + method + "?token=" + token, body));
    }

    /**
     * Joins dm and mc of every row into one string, so ordered results compare in one assertion,
     * e.g. "sqljk1甲sqljk2乙".
     */
    private static String dms(JSONArray rows) {
        StringBuilder dms = new StringBuilder();
        for (int i = 0; i < rows.size(); i++) {
            dms.append(rows.getJSONObject(i).getString("dm")).append(rows.getJSONObject(i).getString("mc"));
        }
        return dms.toString();
    }

    @Test
    public void listMapsRowsAndDropsBlankConditions() throws Exception {
        save(sqlInterface("list", "list", SQL));
        String token = token("list");
        // data.dm sqljk2 keeps its fragment, so only that row matches.
        assertEquals("sqljk2乙", dms(post("list", token, "{\"data\":{\"dm\":\"sqljk2\"}}").getJSONArray("data")));
        // An empty string is treated like a missing value, so the fragment is dropped and all
        // three rows return.
        assertEquals("sqljk1甲sqljk2乙sqljk3丙", dms(post("list", token, "{\"data\":{\"dm\":\"\"}}").getJSONArray("data")));
        assertEquals("sqljk1甲sqljk2乙sqljk3丙", dms(post("list", token, "{\"data\":{}}").getJSONArray("data")));
        // GET has no body: the query-string condition applies, the body one is dropped
        assertEquals("sqljk3丙", dms(getJson("/zdyjk/v1/" + module + "/list?token=" + token + "&dm=sqljk3").getJSONArray("data")));
        // Without dm in the query and without a body, both fragments go and all three rows return.
        assertEquals(3, getJson("/zdyjk/v1/" + module + "/list?token=" + token).getJSONArray("data").size());
    }

    @Test
    public void databasekeyRunsTheSqlOnThatDataSource() throws Exception {
        // A second database on the same server; the IF NOT EXISTS and IGNORE clauses make the
        // setup repeatable.
        String other = "zdygj_sqljk_ds";
        jdbcTemplate.execute("CREATE DATABASE IF NOT EXISTS " + other);
        jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS " + other + ".HLW_ZD_SQLX (DM VARCHAR(50) PRIMARY KEY, MC VARCHAR(255))");
        jdbcTemplate.update("INSERT IGNORE INTO " + other + ".HLW_ZD_SQLX (DM, MC) VALUES ('sqljkds', '外库')");
        JSONObject info = new JSONObject();
        info.put("key", module);
        info.put("driverClassName", "org.mariadb.jdbc.Driver");
        // The data source is registered under the module name, which databasekey then refers to.
        info.put("url", "jdbc:mariadb://127.0.0.1:3306/" + other);
        info.put("username", "root");
        postJson("/v1.0/datasource/jdbc/save", info);
        JSONObject jk = sqlInterface("ds", "list", SQL);
        jk.put("databasekey", module);
        save(jk);

        // Only the row from the other database comes back, showing the SQL ran there and not on
        // the default source.
        assertEquals("sqljkds外库", dms(post("ds", token("ds"), "{\"data\":{}}").getJSONArray("data")));
    }

    @Test
    public void pageReadsNumberAndSizeFromTheirPaths() throws Exception {
        // These columns are not aliased, so the output template reads data.DM and data.MC.
        JSONObject jk = sqlInterface("page", "page", "select DM, MC from HLW_ZD_SQLX where DM like 'sqljk%' #{data.dm} order by DM");
        jk.put("zdyjkCxtjDOList", JSONArray.parseArray("[{\"zdid\":\"data.dm\",\"cxtj\":\"and DM = #{data.dm}\"}]"));
        // The page number and size are read from these body paths.
        jk.put("pagenumberid", "data.page.number");
        jk.put("pagesizeid", "data.page.size");
        jk.put("ccjson", "{\"total\":\"totalElements\",\"rows\":[{\"dm\":\"data.DM\",\"mc\":\"data.MC\"}]}");
        save(jk);
        String token = token("page");
        JSONObject second = post("page", token, "{\"data\":{\"page\":{\"number\":1,\"size\":2}}}");
        // Page numbers are zero-based: number 1 with size 2 skips sqljk1 and sqljk2, leaving
        // sqljk3, and the total still counts all three.
        assertEquals(3, second.getIntValue("total"));
        assertEquals("sqljk3丙", dms(second.getJSONArray("rows")));
        // With no number the first page is used, and the dm condition cuts the total to 1.
        JSONObject filtered = post("page", token, "{\"data\":{\"dm\":\"sqljk2\",\"page\":{\"size\":2}}}");
        assertEquals(1, filtered.getIntValue("total"));
        assertEquals("sqljk2乙", dms(filtered.getJSONArray("rows")));
        // unset number and size: the first page of ten
        assertEquals(3, post("page", token, "{\"data\":{}}").getJSONArray("rows").size());
    }

    @Test
    public void loopRunsOncePerArrayElement() throws Exception {
        JSONObject jk = sqlInterface("loop", "loop",
                "select DM as code, MC as title from HLW_ZD_SQLX where DM like 'sqljk%' #{data.list.dm} #{data.mc} order by DM");
        // sqllooparray makes the SQL run once per element of data.list, and data.list.dm resolves
        // against the current element.
        jk.put("sqllooparray", "data.list");
        jk.put("zdyjkCxtjDOList", JSONArray.parseArray("[{\"zdid\":\"data.list.dm\",\"cxtj\":\"and DM = #{data.list.dm}\"},"
                + "{\"zdid\":\"data.mc\",\"cxtj\":\"and MC = #{data.mc}\"}]"));
        save(jk);
        String token = token("loop");
        // Results follow the array order, sqljk3 then sqljk1, not the ORDER BY across runs.
        assertEquals("sqljk3丙sqljk1甲", dms(post("loop", token,
                "{\"data\":{\"list\":[{\"dm\":\"sqljk3\"},{\"dm\":\"sqljk1\"}]}}").getJSONArray("data")));
        // data.mc lies outside the array and applies to every run, so MC = 甲 leaves only sqljk1.
        assertEquals("sqljk1甲", dms(post("loop", token,
                "{\"data\":{\"mc\":\"甲\",\"list\":[{\"dm\":\"sqljk3\"},{\"dm\":\"sqljk1\"}]}}").getJSONArray("data")));
    }

    @Test
    public void requiredFieldsAreRefusedWithTheirNames() throws Exception {
        JSONObject jk = sqlInterface("bt", "list", SQL);
        // sfbt "1" makes a field required, and zdm is the name quoted in the refusal; one field is
        // checked in the body, the other in the query string.
        jk.put("zdyjkZdxxDOList", JSONArray.parseArray("[{\"zdid\":\"data.dm\",\"zdm\":\"代码\",\"sfbt\":\"1\",\"sign\":\"body\"},"
                + "{\"zddm\":\"dm\",\"zdm\":\"路径代码\",\"sfbt\":\"1\",\"sign\":\"path\"}]"));
        save(jk);
        String token = token("bt");
        String path = "/zdyjk/v1/" + module + "/bt?token=" + token;
        // A value of a single space counts as unfilled, just like a missing data object.
        assertEquals("必填项代码未填！", json(postJson(path + "&dm=sqljk1", "{\"data\":{\"dm\":\" \"}}")).getString("message"));
        assertEquals("必填项代码未填！", json(postJson(path + "&dm=sqljk1", "{}")).getString("message"));
        assertEquals("必填项路径代码未填！", json(postJson(path, "{\"data\":{\"dm\":\"sqljk1\"}}")).getString("message"));
        assertEquals("sqljk1甲", dms(json(postJson(path + "&dm=sqljk1", "{\"data\":{\"dm\":\"sqljk1\"}}")).getJSONArray("data")));
    }

    @Test
    public void switchedOffAndUnconfiguredInterfacesAreRefused() throws Exception {
        JSONObject jk = sqlInterface("off", "list", SQL);
        jk.put("jkkg", "0");
        save(jk);
        // The token grants both paths, so each refusal comes from the interface configuration and
        // not from the token check.
        String token = token("off", "none");
        assertEquals("指定接口未开启，请确认接口配置！", post("off", token, "{}").getString("message"));
        assertEquals("指定接口未开启，请确认接口配置！", getJson("/zdyjk/v1/" + module + "/off?token=" + token).getString("message"));
        assertEquals("指定接口未配置，请确认配置链接！", post("none", token, "{}").getString("message"));
        assertEquals("指定接口未配置，请确认配置链接！", getJson("/zdyjk/v1/" + module + "/none?token=" + token).getString("message"));
    }
}
