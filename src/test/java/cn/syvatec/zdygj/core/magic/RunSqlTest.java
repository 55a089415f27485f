/*
 * Checks the RunSql helper directly against rows it inserts into HLW_ZD_SQLX: page counts every
 * matching row but returns only the requested slice, and selectSingle returns just the first row.
 */
package cn.syvatec.zdygj.core.magic;

import cn.syvatec.zdygj.WebTestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.Assert.assertEquals;

public class RunSqlTest extends WebTestSupport {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    public void pageCountsAllAndSkipsToOffset() {
        // INSERT IGNORE skips keys that already exist, so the test can run again on the same
        // database; the mgp prefix keeps other rows out of the LIKE match.
        jdbcTemplate.update("insert ignore into HLW_ZD_SQLX (DM, MC) values ('mgp1', 'a'), ('mgp2', 'b'), ('mgp3', 'c'), ('mgp4', 'd'), ('mgp5', 'e')");
        List<Object> params = new ArrayList<>();
        params.add("mgp%");
        // blank key: the service's own database
        Page page = (Page) RunSql.page("select DM from HLW_ZD_SQLX where DM like ? order by DM", params, "", new PageRequest(1, 2));

        // PageRequest is zero-based, so page 1 of size 2 skips mgp1 and mgp2 and returns mgp3 and
        // mgp4, while the total still counts all five matches.
        assertEquals(5, page.getTotalElements());
        List<Map> content = page.getContent();
        assertEquals(2, content.size());
        assertEquals("mgp3", content.get(0).get("DM"));
        assertEquals("mgp4", content.get(1).get("DM"));
    }

    @Test
    public void selectSingleGivesOneRow() {
        jdbcTemplate.update("insert ignore into HLW_ZD_SQLX (DM, MC) values ('mgs1', 'a'), ('mgs2', 'b')");
        // Two rows match 'mgs%', but only the first in DM order comes back.
        List<Map> rows = RunSql.selectSingle("select DM from HLW_ZD_SQLX where DM like ? order by DM", new Object[]{"mgs%"}, null);
        assertEquals(1, rows.size());
        assertEquals("mgs1", rows.get(0).get("DM"));
    }
}
