/*
 * Drives the design-time helpers of the zdyjk controller. They cover key extraction from sample
 * JSON (get/zdlist, get/zdlist/pcdx, get/dzzd), the pre-save check (save/check), output preview
 * (ccjson/get), free conversion (convert/test) and the lists of registered function, token, log
 * and encryption kinds. JSON literals are written with single quotes and turned into double quotes
 * by q. check and preview post a body and unwrap its data. ids gathers the id of each row as a
 * set, since key order is not asserted.
 */
package cn.syvatec.zdygj.core.web;

import cn.syvatec.zdygj.WebTestSupport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The design helpers of custom interfaces: key lists, template check, output preview, conversion and the kind lists.
 */
public class ZdyjkDesignTest extends WebTestSupport {

    /**
     * Used to insert rows into ZDYJK_DZB directly so the SQL preview has known data.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Replaces every single quote with a double quote, so q("{'a':'1'}") gives {"a":"1"}, and an
     * escaped \' inside a Java literal becomes \" in the JSON. Values therefore cannot hold a
     * literal single quote.
     */
    private static String q(String s) {
        return s.replace('\'', '"');
    }

    private static Set<String> ids(JSONObject body) {
        Set<String> set = new HashSet<>();
        for (Object row : body.getJSONArray("data")) {
            set.add(((JSONObject) row).getString("id"));
        }
        return set;
    }

    private JSONObject check(String dto) {
        // An empty data object means the check passed; otherwise data.error names the first
        // problem found.
        return json(postJson("/v1.0/zdyjk/save/check", q(dto))).getJSONObject("data");
    }

    private Object preview(Object dto) {
        // data carries the preview as a JSON string, so it is parsed again, giving a JSONObject or
        // a JSONArray according to the template root.
        return JSON.parse(json(postJson("/v1.0/zdyjk/ccjson/get", dto)).getString("data"));
    }

    @Test
    public void keyListsOfSourceAndTemplate() throws Exception {
        String source = q("{'a':'1','b':{'c':'2','d':[{'e':'3'}]},'f':[]}");
        // get/zdlist lists every key path, including intermediate objects and lists such as b and
        // b.d.
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "b.c", "b.d", "b.d.e", "f")),
                ids(json(postJson("/v1.0/zdyjk/get/zdlist", source))));
        // pcdx keeps only leaves: b.c and b.d.e, plus f, because an empty list has no children to
        // descend into.
        assertEquals(new HashSet<>(Arrays.asList("a", "b.c", "b.d.e", "f")),
                ids(json(postJson("/v1.0/zdyjk/get/zdlist/pcdx", source))));
        // a list is read as "data" and the prefix dropped again
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "b.c")),
                ids(json(postJson("/v1.0/zdyjk/get/zdlist", q("[{'a':'1','b':{'c':'2'}}]")))));

        // bzjson is the sample input and mbjson the template. The result is the template's leaf
        // paths out.p, out.q and r, where r is included even though its value is a constant rather
        // than a data path.
        String form = "bzjson=" + URLEncoder.encode(q("{'data':{'x':'1','y':{'z':'2'}}}"), "UTF-8")
                + "&mbjson=" + URLEncoder.encode(q("{'out':{'p':'data.x','q':'data.y.z'},'r':'constant.k'}"), "UTF-8");
        assertEquals(new HashSet<>(Arrays.asList("out.p", "out.q", "r")), ids(json(postForm("/v1.0/zdyjk/get/dzzd", form))));
    }

    @Test
    public void saveCheckRunsTheSqlAndNamesWhatIsWrong() {
        // The condition for data.lx fills the #{data.lx} placeholder in the SQL below.
        String cxtj = "'zdyjkCxtjDOList':[{'zdid':'data.lx','cxtj':'and ZDLX = #{data.lx}'}]";
        // crjson supplies data.lx = x as the sample input, and the field list marks data.lx as
        // required (sfbt 1). Each later case changes one piece of good through replace and expects
        // one specific error.
        String good = "{'jktype':'sql','zxsql':'select INDM, OUTDM as DM from ZDYJK_DZB where 1=1 #{data.lx}',"
                + "'crjson':'{\\'data\\':{\\'lx\\':\\'x\\'}}'," + cxtj + ",'zdyjkZdxxDOList':[{'zdid':'data.lx','zdm':'lx','sfbt':'1'}]}";
        assertTrue(check(good).isEmpty());
        // Dropping OUTDM leaves "INDM, from", a syntax error, which is reported as the SQL error.
        assertEquals("SQL语句存在错误", check(good.replace("INDM, OUTDM", "INDM, from")).getString("error"));
        // The unknown column NOPE only fails when the statement runs. The message starts with the
        // field-mapping prefix and names the column.
        String run = check(good.replace("OUTDM as DM", "NOPE")).getString("error");
        assertTrue(run, run.startsWith("字段对应方式存在问题") && run.contains("NOPE"));
        // A placeholder #{data.other} with no condition entry is reported with its id, and the
        // expected text ends with a space.
        assertEquals("存在未填写的条件字段iddata.other ", check(good.replace("1=1 #{data.lx}", "1=1 #{data.lx} #{data.other}")).getString("error"));
        // A second condition with the same zdid data.lx counts as a duplicate even though its cxtj
        // differs.
        assertEquals("存在重复查询条件！", check(good.replace("#{data.lx}'}]", "#{data.lx}'},{'zdid':'data.lx','cxtj':'x'}]")).getString("error"));
        // Renaming the input key lx to no leaves the required field data.lx with no value in
        // crjson.
        assertEquals("无法找到对应必填项data.lx的字段！", check(good.replace("\\'lx\\'", "\\'no\\'")).getString("error"));
        // all columns and an unaliased function are valid select items
        assertTrue(check(good.replace("INDM, OUTDM as DM", "*")).isEmpty());
        assertTrue(check(good.replace("INDM, OUTDM as DM", "count(INDM)")).isEmpty());
        // a forwarding interface: every path of the output template must exist in the sample output
        assertEquals("无法找到对应msg的字段！", check("{'jktype':'jk','dyjkff':'get','bzccjson':'{\\'code\\':\\'0\\'}',"
                + "'ccjson':'{\\'zt\\':\\'code\\',\\'m\\':\\'nvl(msg,constant.x)\\'}'}").getString("error"));
        // a list of plain values is a field, and a property placeholder is no source path
        assertTrue(check("{'jktype':'jk','dyjkff':'get','bzccjson':'{\\'code\\':\\'0\\',\\'ids\\':[\\'a\\']}',"
                + "'ccjson':'{\\'zt\\':\\'code\\',\\'i\\':\\'ids\\',\\'u\\':\\'${bdcdj.url}\\'}'}").isEmpty());
    }

    @Test
    public void ccjsonGetPreviewsTheOutput() throws Exception {
        // A jk interface previews by mapping bzccjson through ccjson. The list template [{mc:
        // rows.n}] walks each element of rows, so two rows give two entries.
        assertEquals(JSON.parse(q("{'zt':'0','list':[{'mc':'a'},{'mc':'b'}]}")), preview(
                q("{'jktype':'jk','bzccjson':'{\\'code\\':\\'0\\',\\'rows\\':[{\\'n\\':\\'a\\'},{\\'n\\':\\'b\\'}]}',"
                        + "'ccjson':'{\\'zt\\':\\'code\\',\\'list\\':[{\\'mc\\':\\'rows.n\\'}]}'}")));
        // With an array root in both the sample and the template, paths are relative to each
        // element and the preview is an array.
        assertEquals(JSON.parse(q("[{'mc':'a'}]")), preview(
                q("{'jktype':'jk','bzccjson':'[{\\'n\\':\\'a\\'}]','ccjson':'[{\\'mc\\':\\'n\\'}]'}")));

        // an SQL interface previews its first page with its saved query conditions
        jdbcTemplate.update("insert ignore into ZDYJK_DZB (ID, ZDLX, INDM, OUTDM) values ('dsgcc1','dsgCc','i1','o1'),('dsgcc2','dsgCc','i2','o2')");
        // Only the two dsgCc rows inserted above match, and ordering by INDM puts i1 first. insert
        // ignore keeps reruns from failing on the fixed IDs.
        String sql = "select INDM, OUTDM from ZDYJK_DZB where ZDLX = 'dsgCc' #{data.dm} order by INDM";
        JSONObject dto = new JSONObject();
        // nanoTime keeps the path distinct across runs.
        dto.put("crlj", "/design/ccjson/" + System.nanoTime());
        dto.put("jktype", "sql");
        // jgtype page makes the preview expose paging fields such as totalElements.
        dto.put("jgtype", "page");
        // save expects the same two-layer encoding that the controller test uses.
        dto.put("zxsql", Base64.getEncoder().encodeToString(URLEncoder.encode(sql, "UTF-8").getBytes("UTF-8")));
        dto.put("zdyjkCxtjDOList", JSON.parseArray(q("[{'zdid':'data.dm','cxtj':'and INDM = #{data.dm}'}]")));
        postJson("/v1.0/zdyjk/save", dto);
        String id = null;
        for (Object row : getJson("/v1.0/zdyjk/list").getJSONArray("data")) {
            if (dto.getString("crlj").equals(((JSONObject) row).getString("crlj"))) {
                id = ((JSONObject) row).getString("id");
            }
        }
        dto.put("id", id);
        // For preview the SQL is sent plain, unlike the encoded copy given to save.
        dto.put("zxsql", sql);
        dto.put("ccjson", q("{'total':'totalElements','rows':[{'a':'data.INDM','b':'data.OUTDM'}]}"));
        dto.put("crjson", q("{'data':{'dm':'i2'}}"));
        // dm = i2 fills "and INDM = #{data.dm}", which keeps one row: total 1, and rows maps INDM
        // to a and OUTDM to b.
        assertEquals(JSON.parse(q("{'total':1,'rows':[{'a':'i2','b':'o2'}]}")), preview(dto));
        // a condition whose value is missing is dropped
        dto.put("crjson", q("{'data':{}}"));
        // Without the condition both dsgCc rows match, so total is 2.
        assertEquals(2, ((JSONObject) preview(dto)).getIntValue("total"));
    }

    @Test
    public void convertTestMapsPathsConstantsObjectsAndLists() throws Exception {
        // destJson values are data paths, constant. literals (constant.k gives k), or list
        // templates whose entries are mapped once per element of data.rows.
        String form = "sourceJson=" + URLEncoder.encode(q("{'data':{'MC':'m','rows':[{'n':'a'},{'n':'b'}]}}"), "UTF-8")
                + "&destJson=" + URLEncoder.encode(q("{'x':'data.MC','y':{'c':'constant.k'},'z':[{'v':'data.rows.n'}]}"), "UTF-8");
        assertEquals(JSON.parseObject(q("{'x':'m','y':{'c':'k'},'z':[{'v':'a'},{'v':'b'}]}")),
                json(postForm("/v1.0/zdyjk/convert/test", form)).getJSONObject("data"));
        // a list under a missing object is empty
        form = "sourceJson=" + URLEncoder.encode("{}", "UTF-8") + "&destJson=" + URLEncoder.encode(q("{'z':[{'v':'data.rows.n'}]}"), "UTF-8");
        assertEquals(JSON.parseObject(q("{'z':[]}")), json(postForm("/v1.0/zdyjk/convert/test", form)).getJSONObject("data"));
        // A blank sourceJson is refused with the parameter error message even though destJson is a
        // valid {}.
        JSONObject blank = json(postForm("/v1.0/zdyjk/convert/test", "sourceJson=&destJson=%7B%7D"));
        assertEquals("参数错误！", blank.getString("message"));
    }

    @Test
    public void kindListsNameTheRegisteredBeans() {
        // Each function row carries its name in MC and its description in DM. The names below must
        // all be present, but they need not be the only ones.
        JSONArray functions = getJson("/v1.0/zdyjk/method/descript").getJSONArray("data");
        Set<String> names = new HashSet<>();
        for (Object row : functions) {
            names.add(((JSONObject) row).getString("MC"));
            if ("nvl".equals(((JSONObject) row).getString("MC"))) {
                assertEquals("当第一个参数为空时,对其赋第二个参数的值 nvl(StringA,StringB)", ((JSONObject) row).getString("DM"));
            }
        }
        assertTrue(names.containsAll(Arrays.asList("nvl", "nvlNewDate", "concatString", "concatFromList",
                "changeListToJson", "listDistinctAndSum", "zddzZdyjk", "zddzWithSqlx", "sm2encrypt")));
        // contains compares whole objects, so both DM and MC must match exactly in each kind list.
        assertTrue(getJson("/v1.0/zdyjk/gettoken/keyvalue").getJSONArray("data").contains(JSON.parseObject(q("{'DM':'bdcdj','MC':'不动产登记'}"))));
        assertTrue(getJson("/v1.0/zdyjk/getlog/keyvalue").getJSONArray("data").contains(JSON.parseObject(q("{'DM':'db','MC':'数据库存储'}"))));
        assertTrue(getJson("/v1.0/zdyjk/encrypt/descript").getJSONArray("data").contains(JSON.parseObject(q("{'DM':'sm2','MC':'SM2加解密'}"))));
    }
}
