/*
 * Checks the Word document exported for one sql-type zdyjk. It saves the record, downloads the
 * document and reads it with POI. The paragraph text must contain the path, the remark, the input
 * JSON and the output JSON. The output JSON comes from running the SQL and shaping the row by
 * ccjson. Two tables list the input and output field rows. Blank ids and record types the export
 * does not support get a 500 with a message.
 */
package cn.syvatec.zdygj.core.web;

import cn.syvatec.zdygj.WebTestSupport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.Base64;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Word document of one interface, rendered from print/testexport.docx.
 */
public class WordExportTest extends WebTestSupport {

    /**
     * Base-36 epoch milliseconds appended to crlj, so each run saves under a path of its own.
     */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    /**
     * Saves the record, then finds its id by paging on crlj and taking the first row.
     */
    private String save(JSONObject jk) {
        postJson("/v1.0/zdyjk/save", jk);
        JSONObject query = JSONObject.parseObject("{\"page\":1,\"size\":10}");
        query.put("crlj", jk.getString("crlj"));
        return json(postJson("/v1.0/zdyjk/page", query)).getJSONObject("data")
                .getJSONArray("content").getJSONObject(0).getString("id");
    }

    @Test
    public void wordDocumentHoldsPathJsonAndFieldRows() throws Exception {
        String crlj = "/zdygj/zdyjk/v1/docs/word" + RUN;
        JSONObject jk = new JSONObject();
        jk.put("crlj", crlj);
        jk.put("jkmc", crlj);
        // Contains "&" and "<", which must appear as literal text in the document.
        jk.put("bz", "docs & word <remark>");
        jk.put("jktype", "sql");
        jk.put("crjson", "{\"bdcdyh\":\"\"}");
        jk.put("ccjson", "{\"mc\":\"data[0].xm\"}");
        jk.put("zxsql", Base64.getEncoder().encodeToString(
                URLEncoder.encode("select 'docs-v1' as xm from dual where 1=1 #{bdcdyh} #{xzq}", "UTF-8").getBytes("UTF-8")));
        // The second cxtj row names its field with zddm instead of zdid.
        jk.put("zdyjkCxtjDOList", JSONArray.parse("[{\"zdid\":\"bdcdyh\",\"cxtj\":\"and 1 = #{bdcdyh}\"},{\"zddm\":\"xzq\",\"cxtj\":\"and 2 = #{xzq}\"}]"));
        // Only the input field has sfbt "1". The output field has no sfbt.
        jk.put("zdyjkZdxxDOList", JSONArray.parse("[{\"crcclx\":\"cr\",\"zdid\":\"bdcdyh\",\"zdm\":\"不动产单元号\",\"sfbt\":\"1\"},"
                + "{\"crcclx\":\"cc\",\"zdid\":\"mc\",\"zdm\":\"名称\"}]"));
        String jkid = save(jk);

        ResponseEntity<byte[]> response = rest.getForEntity("/v1.0/zdyjk/doc/export?jkid=" + jkid, byte[].class);
        assertEquals(HttpStatus.OK, response.getStatusCode());
        XWPFDocument document = new XWPFDocument(new ByteArrayInputStream(response.getBody()));
        StringBuilder text = new StringBuilder();
        // Only body paragraphs are joined, one per line. Table cells are checked separately below.
        document.getParagraphs().forEach(p -> text.append(p.getText()).append('\n'));
        String body = text.toString();
        assertTrue(body, body.contains(crlj));
        assertTrue(body, body.contains("docs & word <remark>"));
        assertTrue(body, body.contains("\"bdcdyh\":\"\""));
        // the output JSON is the query's row shaped by ccjson
        assertTrue(body, body.contains("\"mc\":\"docs-v1\""));

        // Table 0 holds the input fields and table 1 the output fields.
        assertEquals(2, document.getTables().size());
        XWPFTable input = document.getTables().get(0);
        // A header row plus the single input field.
        assertEquals(2, input.getNumberOfRows());
        assertEquals("zdid", input.getRow(0).getCell(2).getText());
        assertEquals("bdcdyh", input.getRow(1).getCell(2).getText());
        // Column 4 shows "M" for the field saved with sfbt "1".
        assertEquals("M", input.getRow(1).getCell(4).getText());
        assertEquals("不动产单元号", input.getRow(1).getCell(6).getText());
        XWPFTable output = document.getTables().get(1);
        // Column 2 holds zdid and column 6 holds zdm, as in the input table.
        assertEquals("mc", output.getRow(1).getCell(2).getText());
        assertEquals("名称", output.getRow(1).getCell(6).getText());
    }

    @Test
    public void blankOrUnsupportedInterfaceIsRefused() {
        ResponseEntity<String> response = rest.getForEntity("/v1.0/zdyjk/doc/export?jkid=", String.class);
        assertEquals(500, response.getStatusCodeValue());
        assertEquals("接口id不能为空", json(response).getString("message"));

        // A record of jktype "cache" with an empty zxsql is saved first. Only the export is
        // expected to refuse it.
        JSONObject jk = JSONObject.parseObject("{\"jktype\":\"cache\",\"crjson\":\"{}\",\"zxsql\":\"\"}");
        jk.put("crlj", "/zdygj/zdyjk/v1/docs/cache" + RUN);
        response = rest.getForEntity("/v1.0/zdyjk/doc/export?jkid=" + save(jk), String.class);
        assertEquals(500, response.getStatusCodeValue());
        assertEquals("暂不支持导出文档的接口类型！", json(response).getString("message"));
    }
}
