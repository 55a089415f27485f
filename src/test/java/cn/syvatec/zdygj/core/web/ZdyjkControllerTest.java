/*
 * Exercises the zdyjk REST endpoints end to end through the WebTestSupport helpers. Each test
 * first saves one or more SQL interfaces with save. It then finds the new id by scanning the list
 * endpoint for its crlj, and checks query, get, cxtj/list, page, check/crlj, jkkg/change or delete
 * against that row. Every path comes from crlj(), so rows left by other tests or earlier runs do
 * not collide with the filters or uniqueness checks. save sends zxsql encoded the way the page
 * does. query hands it back decoded, which is why the tests compare it with the plain SQL
 * constant.
 */
package cn.syvatec.zdygj.core.web;

import cn.syvatec.zdygj.WebTestSupport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Maintaining custom interfaces (ZDYJK) with their query conditions and fields.
 */
public class ZdyjkControllerTest extends WebTestSupport {

    /**
     * The #{data.dm} placeholder is where the saved condition for data.dm is spliced in. query
     * must return exactly this text after save has decoded what it received.
     */
    private static final String SQL = "select DM, MC from HLW_ZD_SF where 1=1 #{data.dm} order by DM";

    /**
     * Saves an SQL interface the way the page sends it (zxsql as base64 of the URL-encoded SQL) and returns its id.
     */
    private String save(String crlj, String id) throws Exception {
        JSONObject jk = new JSONObject();
        jk.put("id", id);
        jk.put("crlj", crlj);
        jk.put("jkmc", "维护" + crlj);
        jk.put("jktype", "sql");
        jk.put("jgtype", "list");
        jk.put("jkkg", "1");
        // Two layers of encoding: URL-encode as UTF-8, then Base64 the resulting bytes. The save
        // endpoint has to undo both, and a zxsql that is not Base64 makes save fail, as the update
        // test shows.
        jk.put("zxsql", Base64.getEncoder().encodeToString(URLEncoder.encode(SQL, "UTF-8").getBytes(StandardCharsets.UTF_8)));
        jk.put("ccjson", "{\"data\":[{\"dm\":\"data.DM\",\"mc\":\"data.MC\"}]}");
        jk.put("zdyjkCxtjDOList", JSONArray.parseArray("[{\"zdid\":\"data.dm\",\"cxtj\":\"and DM = #{data.dm}\"}]"));
        // The field entry shares the zdid data.dm with the condition, and get later reports its
        // sfbt and sign on that condition, so both lists must name the same zdid.
        jk.put("zdyjkZdxxDOList", JSONArray.parseArray("[{\"zdid\":\"data.dm\",\"zdm\":\"代码\",\"sfbt\":\"1\",\"sign\":\"body\"}]"));
        // Success is read from head.statusCode in the response body, not from the HTTP status.
        assertEquals(200, json(postJson("/v1.0/zdyjk/save", jk)).getJSONObject("head").getIntValue("statusCode"));
        // The id is found by scanning every listed interface for this crlj. If no row matches, the
        // method returns null, which callers catch through assertNotNull or assertEquals.
        JSONArray all = getJson("/v1.0/zdyjk/list").getJSONArray("data");
        for (int i = 0; i < all.size(); i++) {
            if (crlj.equals(all.getJSONObject(i).getString("crlj"))) {
                return all.getJSONObject(i).getString("id");
            }
        }
        return null;
    }

    /**
     * Eight characters of a random UUID make each path distinct per call, for example
     * /v1/sqljkwh/3f2a9c1b.
     */
    private static String crlj() {
        return "/v1/sqljkwh/" + UUID.randomUUID().toString().substring(0, 8);
    }

    @Test
    public void savedInterfaceIsListedWithDecodedSqlAndFetchedWithItsConditionsAndFields() throws Exception {
        String id = save(crlj(), null);
        assertNotNull(id);

        // query answers with the bare row and no head/data wrapper, so the raw string is parsed
        // directly instead of going through getJson.
        JSONObject row = JSONObject.parseObject(rest.getForObject("/v1.0/zdyjk/query?jkid=" + id, String.class));
        assertEquals(SQL, row.getString("zxsql"));
        // cjsj is filled in on creation.
        assertNotNull(row.getDate("cjsj"));

        JSONObject view = getJson("/v1.0/zdyjk/get?jkid=" + id).getJSONObject("data");
        JSONObject cxtj = view.getJSONArray("zdyjkCxtjDOList").getJSONObject(0);
        assertEquals("and DM = #{data.dm}", cxtj.getString("cxtj"));
        // sfbt and sign come from the field entry with the same zdid, not from the condition as it
        // was saved.
        assertEquals("1", cxtj.getString("sfbt"));
        assertEquals("body", cxtj.getString("sign"));
        assertEquals("代码", view.getJSONArray("zdyjkZdxxDOList").getJSONObject(0).getString("zdm"));

        // cxtj/list also answers with a bare array.
        JSONArray list = JSONArray.parseArray(rest.getForObject("/v1.0/zdyjk/cxtj/list?jkid=" + id, String.class));
        assertEquals(1, list.size());
        assertEquals("data.dm", list.getJSONObject(0).getString("zdid"));

        // An empty jkid is rejected with a message rather than giving an empty result.
        assertEquals("接口id不能为空", getJson("/v1.0/zdyjk/get?jkid=").getString("message"));
    }

    @Test
    public void savingAgainWithTheIdUpdatesAndReplacesConditions() throws Exception {
        String id = save(crlj(), null);
        String moved = crlj();
        // Passing the existing id updates that row, so the lookup by the new crlj returns the
        // original id.
        assertEquals(id, save(moved, id));

        JSONObject row = JSONObject.parseObject(rest.getForObject("/v1.0/zdyjk/query?jkid=" + id, String.class));
        assertEquals(moved, row.getString("crlj"));
        // bgsj is set by the update.
        assertNotNull(row.getDate("bgsj"));
        // There is still one condition after the second save, so old conditions are replaced
        // rather than appended.
        assertEquals(1, JSONArray.parseArray(rest.getForObject("/v1.0/zdyjk/cxtj/list?jkid=" + id, String.class)).size());

        JSONObject bad = new JSONObject();
        bad.put("crlj", crlj());
        bad.put("zxsql", "not base64 !");
        // A zxsql that is not valid Base64 makes save answer with HTTP 500.
        assertEquals(500, postJson("/v1.0/zdyjk/save", bad).getStatusCodeValue());
    }

    @Test
    public void pageFiltersByPathAndPages() throws Exception {
        String prefix = crlj();
        save(prefix + "a", null);
        save(prefix + "b", null);
        JSONObject query = new JSONObject();
        query.put("crlj", prefix);
        // Page 2 with size 1 over the two rows whose crlj starts with prefix gives one row, while
        // totalElements still counts both a and b.
        query.put("page", 2);
        query.put("size", 1);
        JSONObject page = json(postJson("/v1.0/zdyjk/page", query)).getJSONObject("data");
        // code 0 inside data marks a successful page.
        assertEquals(0, page.getIntValue("code"));
        assertEquals(2, page.getIntValue("totalElements"));
        assertEquals(1, page.getJSONArray("content").size());
        assertTrue(page.getJSONArray("content").getJSONObject(0).getString("crlj").startsWith(prefix));
    }

    @Test
    public void crljCheckFindsOtherInterfacesOnly() throws Exception {
        String crlj = crlj();
        String id = save(crlj, null);
        // data is true when the path is free: false for a path already taken, true when the id
        // given owns that path, and true for an unused path.
        assertFalse(getJson("/v1.0/zdyjk/check/crlj?crlj=" + crlj).getBooleanValue("data"));
        assertTrue(getJson("/v1.0/zdyjk/check/crlj?crlj=" + crlj + "&id=" + id).getBooleanValue("data"));
        assertTrue(getJson("/v1.0/zdyjk/check/crlj?crlj=" + crlj()).getBooleanValue("data"));
    }

    @Test
    public void switchChangesJkkg() throws Exception {
        String id = save(crlj(), null);
        // jkkg/change takes form fields, not JSON.
        postForm("/v1.0/zdyjk/jkkg/change", "id=" + id + "&jkkg=0");
        JSONObject row = JSONObject.parseObject(rest.getForObject("/v1.0/zdyjk/query?jkid=" + id, String.class));
        assertEquals("0", row.getString("jkkg"));
        // The switch leaves zxsql as saved, so query still returns the decoded SQL.
        assertEquals(SQL, row.getString("zxsql"));
    }

    @Test
    public void deleteRemovesInterfaceWithConditionsAndFields() throws Exception {
        String crlj = crlj();
        String id = save(crlj, null);
        getJson("/v1.0/zdyjk/delete?jkid=" + id);
        // After delete, query gives no body, the conditions are gone and the path counts as free
        // again.
        assertNull(rest.getForObject("/v1.0/zdyjk/query?jkid=" + id, String.class));
        assertEquals(0, JSONArray.parseArray(rest.getForObject("/v1.0/zdyjk/cxtj/list?jkid=" + id, String.class)).size());
        assertTrue(getJson("/v1.0/zdyjk/check/crlj?crlj=" + crlj).getBooleanValue("data"));
    }
}
