/*
 * Round-trips zdyjk records and flows through the Excel export and import endpoints. Each test
 * saves records over HTTP, downloads the workbook, checks chosen cells, deletes the records, then
 * uploads the same bytes. It then compares what comes back under the same ids with what was saved,
 * including the creation time cjsj. The zdyjk workbook has three sheets in this order: the main
 * row, the cxtj rows and the field rows. The last test checks that blank ids and bytes that are
 * not a workbook get a 500 with a message.
 */
package cn.syvatec.zdygj.core.web;

import cn.syvatec.zdygj.WebTestSupport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.Base64;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Excel export of interfaces and flows, deleted and imported back from the downloaded file.
 */
public class ExcelExportImportTest extends WebTestSupport {

    /**
     * Epoch milliseconds in base 36, so 36000 ms would give "rs0". It is appended to crlj and
     * names so that records from earlier runs are not picked up by the page queries.
     */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    /**
     * Saves one sql-type zdyjk with a single cxtj row and the given field rows, then finds it
     * again by paging on crlj. Its id is returned because the save call's response is not read.
     */
    private String saveZdyjk(String crlj, String zdxx) throws Exception {
        JSONObject jk = new JSONObject();
        jk.put("crlj", crlj);
        jk.put("jkmc", crlj);
        jk.put("jktype", "sql");
        jk.put("cjr", "docs");
        jk.put("crjson", "{\"bdcdyh\":\"\"}");
        // The SQL is sent URL-encoded as UTF-8 and then Base64-encoded, so the spaces and the
        // #{bdcdyh} placeholder travel as plain ASCII.
        jk.put("zxsql", Base64.getEncoder().encodeToString(
                URLEncoder.encode("select 1 as a from dual where 1=1 #{bdcdyh}", "UTF-8").getBytes("UTF-8")));
        jk.put("zdyjkCxtjDOList", JSONArray.parse("[{\"zdid\":\"bdcdyh\",\"cxtj\":\"and 1 = #{bdcdyh}\"}]"));
        jk.put("zdyjkZdxxDOList", JSONArray.parse(zdxx));
        postJson("/v1.0/zdyjk/save", jk);
        JSONObject query = JSONObject.parseObject("{\"page\":1,\"size\":10}");
        query.put("crlj", crlj);
        // Takes the first row of the filtered page. This holds only while crlj is distinct, which
        // the RUN suffix provides.
        return json(postJson("/v1.0/zdyjk/page", query)).getJSONObject("data")
                .getJSONArray("content").getJSONObject(0).getString("id");
    }

    private JSONObject zdyjk(String jkid) {
        return getJson("/v1.0/zdyjk/get?jkid=" + jkid).getJSONObject("data");
    }

    /**
     * Posts the bytes as the multipart part "file" and returns the raw response, so callers can
     * check both the status and the text body.
     */
    private ResponseEntity<String> upload(String path, final byte[] file) {
        HttpHeaders part = new HttpHeaders();
        part.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // ByteArrayResource has no filename by default. Spring's form writer sends a part as a
        // file, with a filename in its Content-Disposition, only when getFilename returns one.
        form.add("file", new HttpEntity<>(new ByteArrayResource(file) {
            @Override
            public String getFilename() {
                return "config.xls";
            }
        }, part));
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        return rest.postForEntity(path, new HttpEntity<>(form, headers), String.class);
    }

    /**
     * findCell locates the first cell whose text equals the column name, which is the header in
     * row 0. The value is then read from that column at the given row, so row 1 is the first data
     * row. A missing header gives a NullPointerException.
     */
    private static String cell(Sheet sheet, int row, String column) {
        return sheet.getCell(sheet.findCell(column).getColumn(), row).getContents();
    }

    @Test
    public void zdyjkExportedAloneImportsBackWithItsRows() throws Exception {
        String crlj = "/zdygj/zdyjk/v1/docs/one" + RUN;
        String jkid = saveZdyjk(crlj, "[{\"crcclx\":\"cr\",\"zdid\":\"bdcdyh\",\"zdm\":\"单元号\",\"sfbt\":\"1\"},"
                + "{\"crcclx\":\"cc\",\"zdid\":\"a\",\"zdm\":\"可选\",\"sfbt\":\"0\"}]");
        JSONObject saved = zdyjk(jkid);

        // The whole file is kept as bytes so the same download can be parsed here and uploaded
        // later.
        ResponseEntity<byte[]> response = rest.getForEntity("/v1.0/zdyjk/export/excel?jkid=" + jkid, byte[].class);
        Workbook workbook = Workbook.getWorkbook(new ByteArrayInputStream(response.getBody()));
        assertEquals(crlj, cell(workbook.getSheet(0), 1, "crlj"));
        assertEquals("and 1 = #{bdcdyh}", cell(workbook.getSheet(1), 1, "cxtj"));
        // only required (sfbt=1) field rows are exported
        assertEquals(2, workbook.getSheet(2).getRows());
        // Row 1 holds the one field saved with sfbt "1". The optional output field "a" is absent.
        assertEquals("单元号", cell(workbook.getSheet(2), 1, "zdm"));

        // The record is deleted first, so the lookups after the import can only succeed if the
        // import recreated it under the same jkid.
        getJson("/v1.0/zdyjk/delete?jkid=" + jkid);
        assertEquals("成功", upload("/v1.0/zdyjk/import/excel", response.getBody()).getBody());

        JSONObject restored = zdyjk(jkid);
        assertEquals(crlj, restored.getString("crlj"));
        // cjsj was written as Date.toString() and parsed back (cjr set: the import keeps it)
        assertNotNull(saved.get("cjsj"));
        assertEquals(saved.get("cjsj"), restored.get("cjsj"));
        assertEquals("and 1 = #{bdcdyh}", restored.getJSONArray("zdyjkCxtjDOList").getJSONObject(0).getString("cxtj"));
        JSONArray zdxx = restored.getJSONArray("zdyjkZdxxDOList");
        // One row, because the sfbt "0" field was never exported and so cannot come back.
        assertEquals(1, zdxx.size());
        assertEquals("bdcdyh", zdxx.getJSONObject(0).getString("zdid"));
    }

    @Test
    public void zdyjkBatchImportsEachInterfaceWithItsOwnRows() throws Exception {
        String a = saveZdyjk("/zdygj/zdyjk/v1/docs/ba" + RUN, "[{\"crcclx\":\"cr\",\"zdid\":\"bdcdyh\",\"zdm\":\"甲\",\"sfbt\":\"1\"}]");
        String b = saveZdyjk("/zdygj/zdyjk/v1/docs/bb" + RUN, "[{\"zdid\":\"yh\",\"zdm\":\"乙\",\"sfbt\":\"1\"}]");
        JSONObject savedA = zdyjk(a);

        ResponseEntity<byte[]> response = rest.getForEntity("/v1.0/zdyjk/export/excelBatch?jkid=" + a + "," + b, byte[].class);
        Workbook workbook = Workbook.getWorkbook(new ByteArrayInputStream(response.getBody()));
        // Each sheet has a header plus one row per record. Both records have one main row, one
        // cxtj row and one sfbt "1" field, giving three rows on every sheet.
        assertEquals(3, workbook.getSheet(0).getRows());
        assertEquals(3, workbook.getSheet(1).getRows());
        assertEquals(3, workbook.getSheet(2).getRows());

        getJson("/v1.0/zdyjk/delete?jkid=" + a);
        getJson("/v1.0/zdyjk/delete?jkid=" + b);
        // The import result is not asserted here. The lookups below show whether both records were
        // recreated.
        upload("/v1.0/zdyjk/import/excel", response.getBody());

        JSONObject restoredA = zdyjk(a);
        assertEquals(savedA.get("cjsj"), restoredA.get("cjsj"));
        assertEquals(1, restoredA.getJSONArray("zdyjkCxtjDOList").size());
        assertEquals("甲", restoredA.getJSONArray("zdyjkZdxxDOList").getJSONObject(0).getString("zdm"));
        JSONObject restoredB = zdyjk(b);
        // The cxtj rows are split back to their own record: each of the two gets exactly the one
        // it was saved with.
        assertEquals(1, restoredB.getJSONArray("zdyjkCxtjDOList").size());
        // a field row without crcclx comes back as an input field with zdid and zdm swapped
        JSONObject field = restoredB.getJSONArray("zdyjkZdxxDOList").getJSONObject(0);
        assertEquals("cr", field.getString("crcclx"));
        assertEquals("乙", field.getString("zdid"));
        assertEquals("yh", field.getString("zdm"));
    }

    @Test
    public void zdylcBatchImportsFlowsWithTheirTasks() throws Exception {
        String name = "docs-lc-" + RUN;
        // Saves a flow with two http tasks, sxh 1 and 2. The output value is itself a JSON string
        // and must survive the round trip as text.
        postJson("/v1.0/zdylc/save", "{\"name\":\"" + name + "\",\"cjr\":\"docs\",\"output\":\"{\\\"a\\\":\\\"b\\\"}\","
                + "\"hlwLcpzTaskDOList\":[{\"name\":\"t1\",\"type\":\"http\",\"sxh\":\"1\"},{\"name\":\"t2\",\"type\":\"http\",\"sxh\":\"2\"}]}");
        // The name carries RUN, so the first page row is expected to be this flow.
        String wfdid = json(postJson("/v1.0/zdylc/page", "{\"page\":1,\"size\":10,\"name\":\"" + name + "\"}"))
                .getJSONObject("data").getJSONArray("content").getJSONObject(0).getString("wfdid");
        JSONObject saved = getJson("/v1.0/zdylc/get?wfdid=" + wfdid).getJSONObject("data");

        ResponseEntity<byte[]> response = rest.getForEntity("/v1.0/zdylc/export/excelBatch?wfdid=" + wfdid, byte[].class);
        Workbook workbook = Workbook.getWorkbook(new ByteArrayInputStream(response.getBody()));
        assertEquals(name, cell(workbook.getSheet(0), 1, "name"));
        // Header plus the two tasks.
        assertEquals(3, workbook.getSheet(1).getRows());

        // The flow is deleted before the upload, so the following get can only find it if the
        // import recreated it under the same wfdid.
        getJson("/v1.0/zdylc/delete?wfdid=" + wfdid);
        assertEquals("成功", upload("/v1.0/zdylc/import/excel", response.getBody()).getBody());

        JSONObject restored = getJson("/v1.0/zdylc/get?wfdid=" + wfdid).getJSONObject("data");
        assertEquals(name, restored.getString("name"));
        assertEquals("{\"a\":\"b\"}", restored.getString("output"));
        assertNotNull(saved.get("cjsj"));
        assertEquals(saved.get("cjsj"), restored.get("cjsj"));
        JSONArray tasks = restored.getJSONArray("hlwLcpzTaskDOList");
        // Both tasks return, in the order t1 then t2, matching their sxh values.
        assertEquals(2, tasks.size());
        assertEquals("t1", tasks.getJSONObject(0).getString("name"));
        assertEquals("t2", tasks.getJSONObject(1).getString("name"));
    }

    /**
     * An empty id on any export path, and bytes that are not a workbook on either import path,
     * give status 500 with a fixed message in the JSON body.
     */
    @Test
    public void blankIdsAndUnreadableFilesAreRefused() {
        ResponseEntity<String> response = rest.getForEntity("/v1.0/zdyjk/export/excel?jkid=", String.class);
        assertEquals(500, response.getStatusCodeValue());
        assertEquals("接口id不能为空", json(response).getString("message"));
        assertEquals("接口id不能为空", json(rest.getForEntity("/v1.0/zdyjk/export/excelBatch?jkid=", String.class)).getString("message"));
        assertEquals("流程id不能为空", json(rest.getForEntity("/v1.0/zdylc/export/excelBatch?wfdid=", String.class)).getString("message"));

        // The same "not a workbook" case is sent to the zdylc import with a one-byte file.
        response = upload("/v1.0/zdyjk/import/excel", "not a workbook".getBytes());
        assertEquals(500, response.getStatusCodeValue());
        assertEquals("导入失败", json(response).getString("message"));
        assertEquals("导入失败", json(upload("/v1.0/zdylc/import/excel", "x".getBytes())).getString("message"));
    }
}
