/*
 * Feeds a source JSON and an output template to /v1.0/zdyjk/convert/test and checks what each
 * template function produces. Templates are written with single quotes, which q swaps for double
 * quotes before form-encoding. constant.x passes the literal x, while data paths read from the
 * source. Dictionary lookups need ZDYJK_DZB rows and a cache refresh first.
 */
package cn.syvatec.zdygj.core.service.jkzhmethod;

import cn.syvatec.zdygj.WebTestSupport;
import cn.syvatec.zdygj.core.cache.BdcZdCache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The functions of output templates, each called inside a template through /v1.0/zdyjk/convert/test.
 */
public class TemplateFunctionTest extends WebTestSupport {

    /**
     * LIST holds three entries, two of them with k 'a', to exercise joining, mapping and
     * de-duplication.
     */
    private static final String SOURCE = "{'data':{'MC':'abc','E':'','LIST':[{'k':'a','p':{'k':'a'},'v':'1'},{'k':'b','p':{'k':'b'},'v':'2'},{'k':'a','p':{'k':'a'},'v':'3'}]}}";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private BdcZdCache bdcZdCache;

    /**
     * Swaps every single quote, so these templates cannot contain a literal single quote.
     */
    private static String q(String s) {
        return s.replace('\'', '"');
    }

    /**
     * On success the reply holds the output under data; on an error it holds a message at the top
     * level instead.
     */
    private JSONObject convert(String source, String template) throws Exception {
        return json(postForm("/v1.0/zdyjk/convert/test", "sourceJson=" + URLEncoder.encode(q(source), "UTF-8")
                + "&destJson=" + URLEncoder.encode(q(template), "UTF-8")));
    }

    @Test
    public void nvlAndNvlNewDateFillOnlyMissingValues() throws Exception {
        // nvl fills only a missing path: data.E is an empty string, so c stays "". nvlNewDate
        // likewise fills the current time as yyyy-MM-dd HH:mm:ss only when the value is missing.
        JSONObject out = convert(SOURCE, "{'a':'nvl(data.NONE,constant.d)','b':'nvl(data.MC,constant.d)','c':'nvl(data.E,constant.d)',"
                + "'t':'nvlNewDate(data.NONE)','u':'nvlNewDate(data.E)'}").getJSONObject("data");
        assertEquals("d", out.getString("a"));
        assertEquals("abc", out.getString("b"));
        assertEquals("", out.getString("c"));
        assertTrue(out.getString("t"), out.getString("t").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals("", out.getString("u"));
    }

    @Test
    public void concatStringNestsCallsAndChecksArguments() throws Exception {
        // An unknown function name leaves its key present with a null value, instead of failing
        // the conversion.
        JSONObject out = convert(SOURCE, "{'a':'concatString(data.MC,constant.XY)','b':'concatString(nvl(data.NONE,constant.p),data.MC)',"
                + "'u':'nope(data.MC)'}").getJSONObject("data");
        assertEquals("abcXY", out.getString("a"));
        assertEquals("pabc", out.getString("b"));
        assertTrue(out.containsKey("u"));
        assertNull(out.get("u"));
        // Calling a function with too few arguments fails the whole conversion with this message.
        assertEquals("参数个数不对！", convert(SOURCE, "{'a':'concatString(data.MC)'}").getString("message"));
    }

    @Test
    public void listFunctionsJoinMapAndDistinct() throws Exception {
        // Joining v with ';' gives "1;2;3" with no trailing separator; changeListToJson maps k to
        // v, so the later 'a' overwrites the earlier one and a becomes '3'.
        JSONObject out = convert(SOURCE, "{'j':'concatFromList(data.LIST,constant.v,constant.;)','m':'changeListToJson(data.LIST,constant.k,constant.v)',"
                + "'d':'listDistinctAndSum(data.LIST,constant.p@k,constant.sum,constant.true)',"
                + "'n':'listDistinctAndSum(data.LIST,constant.v,constant.p@n,constant.false)'}").getJSONObject("data");
        assertEquals("1;2;3", out.getString("j"));
        assertEquals(JSON.parse(q("{'a':'3','b':'2'}")), out.get("m"));
        // the second 'a' goes, the rest get the count; with true the compared key is taken out
        assertEquals(JSON.parse(q("[{'k':'a','p':{},'v':'1','sum':2},{'k':'b','p':{},'v':'2','sum':2}]")), out.get("d"));
        // @ walks into a nested object: distinct by v keeps all three entries and writes the count
        // 3 to p.n in each one. The count is of the remaining entries, which is why d above gives
        // 2 to both 'a' and 'b'.
        assertEquals(JSON.parse(q("[{'k':'a','p':{'k':'a','n':3},'v':'1'},{'k':'b','p':{'k':'b','n':3},'v':'2'},{'k':'a','p':{'k':'a','n':3},'v':'3'}]")), out.get("n"));
        // a separator of two characters is dropped whole from the end; an index past a short list reads as missing
        out = convert("{'data':{'L':[{'q':[{'k':'a'}],'v':'1'},{'q':[{'k':'b'},{'k':'c'}],'v':'2'}]}}", "{'j':'concatFromList(data.L,constant.v,constant.--)',"
                + "'d':'listDistinctAndSum(data.L,constant.q[1]@k,constant.s,constant.false)'}").getJSONObject("data");
        assertEquals("1--2", out.getString("j"));
        // The first entry has no q[1] and the second's is c, so both stay distinct and each gets s
        // = 2.
        assertEquals(2, out.getJSONArray("d").getJSONObject(1).getIntValue("s"));
    }

    @Test
    public void dictionaryFunctionsLookUpZdyjkDzb() throws Exception {
        // Three rows of kind dsgFn; the cache refresh makes the functions see them.
        jdbcTemplate.update("insert ignore into ZDYJK_DZB (ID, ZDLX, INDM, OUTDM, QLLX) values "
                + "('dsgfn1','dsgFn','in1','out1',null),('dsgfn2','dsgFn','in2','out2','q9'),('dsgfn3','dsgFn','in3','out2','q8')");
        bdcZdCache.refreshZdCacheMap("ZDYJK_DZB");
        JSONObject out = convert("{'data':{'A':'in1','B':'out2','C':'zz'}}", "{'a':'zddzZdyjk(data.A,constant.dsgFn)',"
                + "'b':'zddzZdyjk(data.C,constant.dsgFn)','c':'zddzWithSqlx(data.B,constant.ZDYJK_DZB,constant.dsgFn,constant.q8)',"
                + "'d':'zddzWithSqlx(data.B,constant.zdyjk_dzb,constant.dsgFn,data.NONE)','e':'zddzWithSqlx(data.B,constant.ZDYJK_DZB,constant.other,data.NONE)'}")
                .getJSONObject("data");
        // zddzZdyjk maps INDM to OUTDM within the kind; zz has no row, so it comes back unchanged.
        assertEquals("out1", out.getString("a"));
        assertEquals("zz", out.getString("b"));
        // zddzWithSqlx maps back from OUTDM to INDM; with QLLX q8 this picks in3 out of the two
        // out2 rows.
        assertEquals("in3", out.getString("c"));
        // no extra value: QLLX is not compared, the first row of that kind answers
        assertEquals("in2", out.getString("d"));
        // No row of kind other exists, so the input value out2 is returned; d above shows the
        // table name matching in lowercase too.
        assertEquals("out2", out.getString("e"));
    }

    @Test
    public void sm2encryptDecryptsWithTheRemoteKeys() throws Exception {
        // The encrypted value is itself JSON carrying a sign field, and the nokey decrypt endpoint
        // reads it back to the plain text.
        String secret = convert("{'data':{'MC':'密文abc'}}", "{'s':'sm2encrypt(data.MC)'}").getJSONObject("data").getString("s");
        assertTrue(JSON.parseObject(secret).containsKey("sign"));
        assertEquals("密文abc", json(postJson("/v1.0/sm2/decrypt/nokey", secret)).getString("data"));
    }
}
