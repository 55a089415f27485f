/*
 * Registers a data source under the key "hlw" through the save endpoint, then calls the run
 * endpoints. The sql call must return a single row whose MC matches the seeded value. The page
 * call must return two rows, with a total equal to the row count of HLW_ZD_SQLX.
 */
package cn.syvatec.zdygj.core.web;

import cn.syvatec.zdygj.WebTestSupport;
import cn.syvatec.zdygj.core.magic.MagicAPIConfiguration;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.Assert.assertEquals;

public class TestSqlControllerTest extends WebTestSupport {

    @Value("${spring.datasource.url}")
    private String url;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    public void runSqlAndPageOnSavedHlw() {
        // At least three rows are seeded so the page below has more rows than it returns. "insert
        // ignore" skips DM values already present, so reruns do not fail.
        jdbcTemplate.update("insert ignore into HLW_ZD_SQLX (DM, MC) values ('mgs1', 'a'), ('mgs2', 'b'), ('mgs3', 'c')");
        // a hlw row saved by an earlier run is registered at start; drop it so only the save below can register it
        MagicAPIConfiguration.getDynamicDataSource().delete("hlw");
        JSONObject info = new JSONObject();
        info.put("id", "magic-hlw");
        info.put("key", "hlw");
        info.put("name", "互联网");
        info.put("driverClassName", "org.mariadb.jdbc.Driver");
        info.put("url", url);
        info.put("username", "root");
        info.put("password", "");
        postJson("/v1.0/datasource/jdbc/save", info);

        JSONArray rows = getJson("/v1.0/run/sql").getJSONArray("data");
        // The sql endpoint returns exactly one row.
        assertEquals(1, rows.size());
        assertEquals("是", rows.getJSONObject(0).getString("MC"));

        JSONObject page = getJson("/v1.0/run/page").getJSONObject("data");
        // Two rows in this page, while totalElements counts every row in the table, seeded or not.
        assertEquals(2, page.getJSONArray("content").size());
        assertEquals(jdbcTemplate.queryForObject("select count(*) from HLW_ZD_SQLX", Long.class).longValue(), page.getLongValue("totalElements"));
    }
}
