/*
 * Tests the zdylc flow endpoints: save, page, get, check/name, delete, and running a flow through
 * lczx/{name} with a token. A flow holds HTTP tasks whose URLs point back at this server. Its
 * output and errorjson are templates filled from ${alias.output...} and ${workflow.input...}
 * references. In the lookup flow, t1 pages flows by the input name and t2 fetches the first hit by
 * wfdid, so one run shows both the task order and the substitution. Names and token users carry
 * the run suffix so reruns do not clash.
 */
package cn.syvatec.zdygj.core.web;

import cn.syvatec.zdygj.WebTestSupport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.boot.context.embedded.LocalServerPort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ZdylcControllerTest extends WebTestSupport {

    @LocalServerPort
    private int port;

    /** Flow names and token users are unique per run. */
    private final String run = Long.toString(System.currentTimeMillis(), 36);

    private JSONObject task(String alias, String sxh, String input, String statuspath, String successstatus) {
        JSONObject task = new JSONObject();
        task.put("name", alias);
        task.put("type", "HTTP");
        task.put("alias", alias);
        task.put("sxh", sxh);
        // BASE is replaced with this server's base URL on the random port. statuspath names the
        // response field to read, and successstatus is the value that counts as success.
        task.put("input", input.replace("BASE", "http://127.0.0.1:" + port + "/zdygj"));
        task.put("statuspath", statuspath);
        task.put("successstatus", successstatus);
        return task;
    }

    private JSONObject saveFlow(String wfdid, String name, JSONObject... tasks) {
        JSONObject flow = new JSONObject();
        flow.put("wfdid", wfdid);
        flow.put("name", name);
        // output takes wfdid, tasks and name from t2's response and totalElements from t1's.
        // errorjson takes head.msg from t1's response.
        flow.put("output", "{\"wfdid\":\"${t2.output.data.wfdid}\",\"tasks\":\"${t2.output.data.hlwLcpzTaskDOList}\","
                + "\"text\":\"flow ${t2.output.data.name} of ${t1.output.data.totalElements}\"}");
        flow.put("errorjson", "{\"code\":\"E1\",\"msg\":\"${t1.output.head.msg}\"}");
        // The Object[] cast makes Arrays.asList return a List<Object>, which the JSONArray
        // constructor takes.
        flow.put("hlwLcpzTaskDOList", new JSONArray(Arrays.asList((Object[]) tasks)));
        return json(postJson("/v1.0/zdylc/save", flow));
    }

    /** t1 pages the flows by the name in the flow input; t2 fetches the first hit by its wfdid from t1's output. */
    private JSONObject[] lookupTasks(String successstatus) {
        // t2 is listed first but has the larger sxh. ${t1.output.data.content.0.wfdid} indexes the
        // first element of t1's content.
        return new JSONObject[] {
            task("t2", "10", "{\"url\":\"BASE/v1.0/zdylc/get?wfdid=${t1.output.data.content.0.wfdid}\",\"method\":\"GET\"}", null, null),
            task("t1", "2", "{\"url\":\"BASE/v1.0/zdylc/page\",\"body\":{\"page\":1,\"size\":5,\"name\":\"${workflow.input.name}\"}}",
                    "head.statusCode", successstatus)};
    }

    private JSONObject page(String name) {
        // Size 10 with the unique name means the content holds only this run's flow.
        return json(postJson("/v1.0/zdylc/page", "{\"page\":1,\"size\":10,\"name\":\"" + name + "\"}")).getJSONObject("data");
    }

    private JSONObject runFlow(String name, String token, String input) {
        // The token goes in the query string, and the body is the flow input read through
        // ${workflow.input...}.
        return json(postJson("/v1.0/zdylc/lczx/" + name + "?token=" + token, input));
    }

    @Test
    public void flowRunsItsHttpTasksInSxhOrderAndFillsTheOutput() {
        String name = "flows-run-" + run;
        saveFlow(null, name, lookupTasks("200"));
        String wfdid = page(name).getJSONArray("content").getJSONObject(0).getString("wfdid");
        // The token is issued for this user and covers only the run path of this flow.
        String token = tokenFor("flows-u1-" + run, "/zdygj/v1.0/zdylc/lczx/" + name);

        // tasks were saved t2 (sxh 10) first: t2 only finds a wfdid when t1 (sxh 2) ran before it
        JSONObject out = runFlow(name, token, "{\"name\":\"" + name + "\"}");
        assertEquals(wfdid, out.getString("wfdid"));
        assertEquals(2, out.getJSONArray("tasks").size());
        // The text fills in both t2's flow name and t1's totalElements of 1.
        assertEquals("flow " + name + " of 1", out.getString("text"));
    }

    @Test
    public void failingTaskGivesErrorjsonAndUnknownNameGives405() {
        String name = "flows-fail-" + run;
        String httpError = "flows-httperr-" + run;
        // Success status 201 never matches head.statusCode 200, so t1 fails and the run returns
        // errorjson.
        saveFlow(null, name, lookupTasks("201"));
        // a task whose call fails (500: no wfdid) stops the flow the same way
        saveFlow(null, httpError, task("t1", "1", "{\"url\":\"BASE/v1.0/zdylc/get\",\"method\":\"GET\"}", null, null),
                task("t2", "2", "{\"url\":\"BASE/v1.0/zdylc/page\"}", null, null));
        String token = tokenFor("flows-u2-" + run, "/zdygj/v1.0/zdylc/lczx/" + name,
                "/zdygj/v1.0/zdylc/lczx/" + httpError, "/zdygj/v1.0/zdylc/lczx/flows-none-" + run);

        JSONObject failed = runFlow(name, token, "{\"name\":\"" + name + "\"}");
        assertEquals("E1", failed.getString("code"));
        // t1's call itself succeeded, so head.msg from its response still fills msg.
        assertEquals("success", failed.getString("msg"));
        assertFalse(failed.containsKey("wfdid"));

        JSONObject broken = runFlow(httpError, token, "{}");
        assertEquals("E1", broken.getString("code"));
        // t1's call failed, so there is no head.msg to fill and msg comes back null.
        assertNull(broken.getString("msg"));

        JSONObject unknown = runFlow("flows-none-" + run, token, "{}");
        // An unknown flow name answers with head status 405 even though the token covers that
        // path.
        assertEquals(405, unknown.getJSONObject("head").getIntValue("statusCode"));
    }

    @Test
    public void flowsAreSavedPagedFetchedCheckedAndDeleted() {
        String name = "flows-crud-" + run;
        // true means the name is free.
        assertTrue(getJson("/v1.0/zdylc/check/name?name=" + name).getBooleanValue("data"));
        assertEquals(200, saveFlow(null, name, lookupTasks("200")).getJSONObject("head").getIntValue("statusCode"));

        JSONObject page = page(name);
        assertEquals(1, page.getIntValue("totalElements"));
        String wfdid = page.getJSONArray("content").getJSONObject(0).getString("wfdid");
        assertFalse(getJson("/v1.0/zdylc/check/name?name=" + name).getBooleanValue("data"));
        // A name counts as free when the wfdid given owns it.
        assertTrue(getJson("/v1.0/zdylc/check/name?name=" + name + "&wfdid=" + wfdid).getBooleanValue("data"));

        JSONObject flow = getJson("/v1.0/zdylc/get?wfdid=" + wfdid).getJSONObject("data");
        assertEquals(name, flow.getString("name"));
        JSONArray tasks = flow.getJSONArray("hlwLcpzTaskDOList");
        // get returns the tasks ordered by sxh, t1 and then t2, although they were saved in the
        // reverse order, and each task carries the flow's wfdid.
        assertEquals("t1", tasks.getJSONObject(0).getString("alias"));
        assertEquals("t2", tasks.getJSONObject(1).getString("alias"));
        assertEquals(wfdid, tasks.getJSONObject(1).getString("wfdid"));

        // saving with the wfdid updates the flow and replaces its tasks
        saveFlow(wfdid, name, task("only", "1", "{}", null, null));
        flow = getJson("/v1.0/zdylc/get?wfdid=" + wfdid).getJSONObject("data");
        assertNotNull(flow.getDate("bgsj"));
        assertEquals(1, flow.getJSONArray("hlwLcpzTaskDOList").size());
        // The update did not add a second flow with this name.
        assertEquals(1, page(name).getIntValue("totalElements"));

        getJson("/v1.0/zdylc/delete?wfdid=" + wfdid);
        // After delete the flow no longer pages and its name is free again.
        assertEquals(0, page(name).getIntValue("totalElements"));
        assertTrue(getJson("/v1.0/zdylc/check/name?name=" + name).getBooleanValue("data"));
    }
}
