/*
 * Drives the JDBC data source endpoints against the application's own database URL. It first tests
 * a good and an unreachable connection. A data source saved under a fresh key is usable by RunSql
 * at once, without a restart. The test then finds it through list, get and page, and checks key
 * uniqueness. Deleting it must remove it from the list and from the RunSql registry.
 */
package cn.syvatec.zdygj.core.web;

import cn.syvatec.zdygj.WebTestSupport;
import cn.syvatec.zdygj.core.ex.AppException;
import cn.syvatec.zdygj.core.magic.RunSql;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Value;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MagicDataSourceControllerTest extends WebTestSupport {

    /**
     * The test database itself, reused so a saved data source points somewhere reachable with the
     * same root account.
     */
    @Value("${spring.datasource.url}")
    private String url;

    private JSONObject info(String key, String jdbcUrl) {
        JSONObject info = new JSONObject();
        info.put("key", key);
        info.put("driverClassName", "org.mariadb.jdbc.Driver");
        info.put("url", jdbcUrl);
        info.put("username", "root");
        info.put("password", "");
        return info;
    }

    /**
     * Linear scan by "key". It returns the first match, or null when none matches, which the
     * delete check relies on.
     */
    private JSONObject findByKey(JSONArray rows, String key) {
        for (int i = 0; i < rows.size(); i++) {
            if (key.equals(rows.getJSONObject(i).getString("key"))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void testConnectionGoodAndBad() {
        JSONObject good = json(postJson("/v1.0/datasource/jdbc/test", info("t", url))).getJSONObject("head");
        assertEquals(200, good.getIntValue("statusCode"));

        // Port 1 on localhost is expected to refuse connections. The head status is 405 and msg
        // carries the driver's connect error.
        JSONObject bad = json(postJson("/v1.0/datasource/jdbc/test", info("t", "jdbc:mariadb://127.0.0.1:1/none"))).getJSONObject("head");
        assertEquals(405, bad.getIntValue("statusCode"));
        assertTrue(bad.getString("msg"), bad.getString("msg").contains("Could not connect"));
    }

    @Test
    public void saveRegistersAtOnceAndIsMaintained() {
        // nanoTime makes the key unused, so the first key check must return true.
        String key = "magic_ds_" + System.nanoTime();
        assertTrue(getJson("/v1.0/datasource/jdbc/check/key?key=" + key).getBooleanValue("data"));

        // saved without a name
        assertEquals(200, json(postJson("/v1.0/datasource/jdbc/save", info(key, url))).getJSONObject("head").getIntValue("statusCode"));
        // RunSql resolves the data source by key right after the save, which shows that saving
        // also registers it.
        assertEquals("是", RunSql.select("select MC from HLW_ZD_SF where DM = ?", new Object[]{"1"}, key).get(0).get("MC"));

        JSONObject row = findByKey(getJson("/v1.0/datasource/jdbc/list").getJSONArray("data"), key);
        String id = row.getString("id");
        JSONObject content = JSON.parseObject(getJson("/v1.0/datasource/jdbc/get?id=" + id).getString("data"));
        assertEquals(url, content.getString("url"));
        assertEquals(id, content.getString("id"));

        JSONObject query = new JSONObject();
        query.put("page", 1);
        query.put("size", 1000);
        JSONObject page = json(postJson("/v1.0/datasource/jdbc/page", query)).getJSONObject("data");
        assertEquals(0, page.getIntValue("code"));
        // Page rows use the upper-case column name "ID", while list and get use "id".
        assertEquals(id, findByKey(page.getJSONArray("content"), key).getString("ID"));

        assertFalse(getJson("/v1.0/datasource/jdbc/check/key?key=" + key).getBooleanValue("data"));
        // The key counts as taken for other records but is allowed again when the record's own id
        // is passed, as when an edit is saved.
        assertTrue(getJson("/v1.0/datasource/jdbc/check/key?key=" + key + "&id=" + id).getBooleanValue("data"));

        getJson("/v1.0/datasource/jdbc/delete?id=" + id);
        assertEquals(null, findByKey(getJson("/v1.0/datasource/jdbc/list").getJSONArray("data"), key));
        try {
            // After the delete, using the key must throw an AppException whose message names the
            // key.
            RunSql.select("select 1", new Object[0], key);
            fail("deleted data source still registered");
        } catch (AppException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(key));
        }
    }
}
