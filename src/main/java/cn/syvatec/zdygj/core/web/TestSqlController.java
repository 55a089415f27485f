/*
 * Runs two fixed queries through RunSql with the data source key "hlw" and returns the rows in a
 * successful CommonResultVO.
 */
package cn.syvatec.zdygj.core.web;

import cn.syvatec.zdygj.core.magic.RunSql;
import cn.syvatec.zdygj.core.vo.CommonResultVO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TestSqlController {

    @ResponseBody
    @RequestMapping(value = "/v1.0/run/sql", method = RequestMethod.GET)
    public CommonResultVO runSql() {
        String sql = "select * from HLW_ZD_SF where dm = ? and mc = ?";
        // The two values bind to the ? placeholders in order: dm first, then mc.
        Object[] args = {"1", "是"};
        List data = RunSql.select(sql, args, "hlw");
        return CommonResultVO.success(data);
    }

    @ResponseBody
    @RequestMapping(value = "/v1.0/run/page", method = RequestMethod.GET)
    public CommonResultVO runPage() {
        // Requests the first page (index 0) with two rows. The parameter list is empty because the
        // SQL has no placeholders.
        Pageable pageable = new PageRequest(0, 2);
        String sql = "select * from HLW_ZD_SQLX ";
        List<String> param = new ArrayList<>();
        Object data = RunSql.page(sql, param, "hlw", pageable);
        return CommonResultVO.success(data);
    }
}
