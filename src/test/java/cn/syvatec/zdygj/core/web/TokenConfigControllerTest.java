/*
 * Exercises the token user config endpoints. Saved users appear in the paged list, and get and
 * query return a user with its URL rows. The userid check allows a userid only when it is unused
 * or belongs to the given id. Saving again replaces the URL rows wholesale, and delete removes the
 * user and its URLs. After a refresh, a deleted user is refused a token. The last test checks that
 * the combined list names zdyjk records and flows with their call paths.
 */
package cn.syvatec.zdygj.core.web;

import cn.syvatec.zdygj.WebTestSupport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TokenConfigControllerTest extends WebTestSupport {

    @Test
    public void savedTokenUserIsPagedBack() {
        JSONObject user = new JSONObject();
        user.put("userid", "paged-user");
        user.put("username", "分页用户");
        postJson("/v1.0/token/config/save", user);

        JSONObject query = new JSONObject();
        query.put("page", 1);
        query.put("size", 1000);
        JSONObject page = json(postJson("/v1.0/token/config/page", query)).getJSONObject("data");

        assertEquals(0, page.getIntValue("code"));
        JSONArray content = page.getJSONArray("content");
        boolean found = false;
        for (int i = 0; i < content.size(); i++) {
            // Any row matching both fields sets found. Paged rows give the name under the
            // upper-case key USERNAME but userid in lower case.
            found |= "paged-user".equals(content.getJSONObject(i).getString("userid"))
                    && "分页用户".equals(content.getJSONObject(i).getString("USERNAME"));
        }
        assertTrue(found);
        assertTrue(page.getIntValue("totalElements") >= 1);
    }

    /**
     * URL rows for one token user id.
     */
    private JSONArray urls(String id) {
        return getJson("/v1.0/token/config/url/list?id=" + id).getJSONArray("data");
    }

    /**
     * Only the head status code of /rest/getToken is returned: 70001 when issued and 70014 for an
     * unknown user.
     */
    private String tokenStatus(String userid) {
        return json(postJson("/rest/getToken", "{\"data\":{\"userid\":\"" + userid + "\"}}")).getJSONObject("head").getString("statusCode");
    }

    @Test
    public void tokenUserIsSavedFetchedCheckedAndDeleted() {
        // Saved with a fixed id and two URL rows. The second row has no jkmc.
        JSONObject user = JSONObject.parseObject("{\"id\":\"tk-cfg-1\",\"userid\":\"tk-cfg-user\",\"ip\":\"10.0.0.9\","
                + "\"zdyjkTokenUrlDOList\":[{\"url\":\"/zdygj/zdyjk/tkcfg/m/a\",\"jkmc\":\"a\"},{\"url\":\"/zdygj/zdyjk/tkcfg/m/b\"}]}");
        postJson("/v1.0/token/config/save", user);

        JSONObject got = getJson("/v1.0/token/config/get?id=tk-cfg-1").getJSONObject("data");
        assertEquals("tk-cfg-user", got.getString("userid"));
        assertEquals("10.0.0.9", got.getString("ip"));
        assertEquals(2, got.getJSONArray("zdyjkTokenUrlDOList").size());
        assertEquals("tk-cfg-user", getJson("/v1.0/token/config/query?id=tk-cfg-1").getJSONObject("data").getString("userid"));
        assertEquals(2, urls("tk-cfg-1").size());
        // Each URL row carries its owner's id as tokenid.
        assertEquals("tk-cfg-1", urls("tk-cfg-1").getJSONObject(0).getString("tokenid"));

        // 用户名查重：他人已用为 false，本条或未用为 true
        assertFalse(getJson("/v1.0/token/config/check/userid?userid=tk-cfg-user").getBooleanValue("data"));
        assertTrue(getJson("/v1.0/token/config/check/userid?userid=tk-cfg-user&id=tk-cfg-1").getBooleanValue("data"));
        assertTrue(getJson("/v1.0/token/config/check/userid?userid=tk-cfg-free").getBooleanValue("data"));

        // 再次保存时地址整体替换
        user.put("zdyjkTokenUrlDOList", JSONArray.parseArray("[{\"url\":\"/zdygj/zdyjk/tkcfg/m/c\"}]"));
        postJson("/v1.0/token/config/save", user);
        assertEquals("/zdygj/zdyjk/tkcfg/m/c", urls("tk-cfg-1").getJSONObject(0).getString("url"));
        // Exactly one row remains, so the two earlier rows were removed rather than kept alongside
        // it.
        assertEquals(1, urls("tk-cfg-1").size());

        // A refresh is needed before the token endpoint sees the saved user. The second refresh
        // below makes it drop the deleted user.
        postJson("/v1.0/token/config/refresh", "");
        assertEquals("70001", tokenStatus("tk-cfg-user"));
        getJson("/v1.0/token/config/delete?id=tk-cfg-1");
        assertNull(getJson("/v1.0/token/config/query?id=tk-cfg-1").get("data"));
        // Deleting the user also removes its URL rows.
        assertEquals(0, urls("tk-cfg-1").size());
        postJson("/v1.0/token/config/refresh", "");
        assertEquals("70014", tokenStatus("tk-cfg-user"));
    }

    @Test
    public void listAllNamesInterfacesAndFlows() {
        JSONObject jk = new JSONObject();
        jk.put("id", "tk-list-jk");
        jk.put("crlj", "/tklist/m/f");
        jk.put("jkmc", "令牌列表接口");
        // zxsql is Base64 of the URL-encoded text "select 1".
        jk.put("zxsql", Base64.getEncoder().encodeToString("select%201".getBytes()));
        postJson("/v1.0/zdyjk/save", jk);
        postJson("/v1.0/zdylc/save", "{\"wfdid\":\"tk-list-lc\",\"name\":\"tklistflow\",\"alias\":\"令牌列表流程\"}");

        JSONArray all = getJson("/v1.0/token/jk/list/all").getJSONArray("data");
        String text = all.toJSONString();
        // A zdyjk entry is named by jkmc, and its value is "/zdygj/zdyjk" followed by crlj.
        assertTrue(text, all.contains(JSONObject.parseObject("{\"name\":\"令牌列表接口\",\"value\":\"/zdygj/zdyjk/tklist/m/f\"}")));
        // A flow entry is named by its alias, and its value is the lczx path ending in the flow's
        // name.
        assertTrue(text, all.contains(JSONObject.parseObject("{\"name\":\"令牌列表流程\",\"value\":\"/zdygj/v1.0/zdylc/lczx/tklistflow\"}")));
    }
}
