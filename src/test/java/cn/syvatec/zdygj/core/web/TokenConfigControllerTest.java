package cn.syvatec.zdygj.core.web;

import cn.syvatec.zdygj.WebTestSupport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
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
            found |= "paged-user".equals(content.getJSONObject(i).getString("userid"))
                    && "分页用户".equals(content.getJSONObject(i).getString("USERNAME"));
        }
        assertTrue(found);
        assertTrue(page.getIntValue("totalElements") >= 1);
    }
}
