/*
 * Saves three forwarding interfaces that call this service's own endpoints on the random port. It
 * then runs the self-test either per interface through test/jkzh/{id} or for all of them through
 * ZdyjkService.updateZdyjkKyzt, and checks the jkzt and jkztmsg stored for each. fwdstok forwards
 * to an endpoint that answers, and fwdstbad forwards to a path that gives 404. fwdstget is a get
 * interface whose path segment and query field come from its stored header. All three start with
 * jkzt 9, so a stored 1 or 0 shows that the self-test wrote it.
 */
package cn.syvatec.zdygj.core.web;

import cn.syvatec.zdygj.WebTestSupport;
import cn.syvatec.zdygj.core.service.ZdyjkService;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.embedded.LocalServerPort;
import org.springframework.web.context.request.RequestContextHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Self-test of one interface over HTTP and the scheduled self-test of all, against this service's own endpoints.
 */
public class ZdyjkSelfTestTest extends WebTestSupport {

    @LocalServerPort
    private int port;
    @Autowired
    private ZdyjkService zdyjkService;

    /**
     * A forwarding interface to an endpoint of this service, with a status that neither outcome stores.
     */
    private JSONObject jk(String id, String dyjkff, String path) {
        JSONObject jk = new JSONObject();
        jk.put("id", id);
        jk.put("crlj", "/v1/" + id + "/m");
        jk.put("jkmc", id);
        jk.put("jktype", "jk");
        jk.put("dyjkff", dyjkff);
        // cclj points back at this server on the port the test server was given, under /zdygj.
        jk.put("cclj", "http://127.0.0.1:" + port + "/zdygj" + path);
        jk.put("jkkg", "1");
        jk.put("zxsql", "");
        // 9 is neither the success value 1 nor the failure value 0 that assertStatus expects.
        jk.put("jkzt", "9");
        return jk;
    }

    private void saveAll() {
        postJson("/v1.0/zdyjk/save", jk("fwdstok", "transferget", "/v1.0/zdyjk/getlog/keyvalue"));
        postJson("/v1.0/zdyjk/save", jk("fwdstbad", "transferget", "/v1.0/fwd-missing"));
        // a get interface whose stored header holds its path field (the segment "query") and its query field jkid
        JSONObject get = jk("fwdstget", "get", "/v1.0/zdyjk");
        get.put("header", "p=query&id=fwdstok");
        get.put("ccjson", "{\"mc\":\"jkmc\"}");
        // The field with sign path and sxh 1 puts p's header value "query" into the URL, giving
        // .../v1.0/zdyjk/query. The field with sign head and ccdm jkid sends id's value as jkid,
        // so the call fetches fwdstok and ccjson maps its jkmc into mc.
        get.put("zdyjkZdxxDOList", JSONArray.parseArray("[{\"zdm\":\"p\",\"zddm\":\"p\",\"sign\":\"path\",\"sxh\":\"1\"},"
                + "{\"zdm\":\"id\",\"zddm\":\"id\",\"ccdm\":\"jkid\",\"sign\":\"head\"}]"));
        postJson("/v1.0/zdyjk/save", get);
        // Confirms the starting status before any self-test runs.
        assertEquals("9", getJson("/v1.0/zdyjk/query?jkid=fwdstok").getString("jkzt"));
    }

    private void assertStatus() {
        JSONObject ok = getJson("/v1.0/zdyjk/query?jkid=fwdstok");
        assertEquals("1", ok.getString("jkzt"));
        // On success jkztmsg holds the response body, and the first DM of the getlog list is db.
        assertEquals("db", JSONObject.parseObject(ok.getString("jkztmsg")).getJSONArray("data").getJSONObject(0).getString("DM"));
        JSONObject bad = getJson("/v1.0/zdyjk/query?jkid=fwdstbad");
        assertEquals("0", bad.getString("jkzt"));
        // On failure jkztmsg holds a message naming response code 404.
        assertTrue(bad.getString("jkztmsg"), bad.getString("jkztmsg").contains("响应码：404"));
        JSONObject get = getJson("/v1.0/zdyjk/query?jkid=fwdstget");
        assertEquals(get.getString("jkztmsg"), "1", get.getString("jkzt"));
        // jkmc of fwdstok is its id, so the mapped output is {"mc":"fwdstok"}.
        assertEquals("{\"mc\":\"fwdstok\"}", get.getString("jkztmsg"));
    }

    @Test
    public void selfTestOfOneInterfaceStoresItsStatus() {
        saveAll();
        JSONObject ok = getJson("/v1.0/zdyjk/test/jkzh/fwdstok");
        assertTrue(ok.getString("data").contains("\"DM\":\"db\""));
        JSONObject bad = getJson("/v1.0/zdyjk/test/jkzh/fwdstbad");
        assertTrue(bad.getString("data").contains("响应码：404"));
        getJson("/v1.0/zdyjk/test/jkzh/fwdstget");
        assertStatus();
    }

    @Test
    public void scheduledSelfTestStoresStatusOfEveryInterface() {
        saveAll();
        try {
            // Called directly, outside any HTTP request, to test the scheduled run.
            zdyjkService.updateZdyjkKyzt();
        } finally {
            // Clears any request attributes bound to this thread whatever the outcome, so later
            // tests on the thread start without them.
            RequestContextHolder.resetRequestAttributes();
        }
        assertStatus();
    }
}
