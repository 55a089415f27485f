/*
 * Parses an XML print data source into one map for template rendering. Each data element under a
 * datas element becomes a text entry keyed by its name attribute. Each detail element becomes a
 * TableRenderData stored under the subtable prefix plus its ID attribute; the headers come from
 * the first row's data names, and each row's cell texts are joined with ";". The result list holds
 * exactly one map, or is empty for blank input.
 */
package cn.syvatec.zdygj.core.service.impl;

import cn.syvatec.zdygj.core.service.OfficeDataService;
import cn.syvatec.zdygj.core.utils.CommonConstantUtils;

import com.deepoove.poi.data.RenderData;
import com.deepoove.poi.data.TableRenderData;
import com.deepoove.poi.data.TextRenderData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.stereotype.Service;

/**
 * 打印数据源解析：fetchdatas 中 datas/data 为文本标签（name → 文本），
 * detail 为表格（TABLE_ + ID → TableRenderData，表头为行内 data 的 name，每行 data 文本以 ; 相连）
 */
@Service
public class OfficeDataServiceImpl implements OfficeDataService {

    /**
     * poi-tl 表格行以 ; 分隔单元格
     */
    private static final String CELL_SEPARATOR = ";";

    @Override
    public List<Map<String, Object>> getValDataList(String xmlData) throws DocumentException {
        List<Map<String, Object>> dataList = new ArrayList<>();
        if (StringUtils.isBlank(xmlData)) {
            return dataList;
        }
        Document document = DocumentHelper.parseText(xmlData);
        Element root = document.getRootElement();
        // One map is shared by all datas and detail elements, so a repeated name or detail ID
        // overwrites the earlier entry.
        Map<String, Object> dataMap = new HashMap<>();
        for (Object datas : root.elements("datas")) {
            for (Object data : ((Element) datas).elements("data")) {
                Element dataElement = (Element) data;
                dataMap.put(dataElement.attributeValue("name"), dataElement.getText());
            }
        }
        for (Object detail : root.elements("detail")) {
            Element detailElement = (Element) detail;
            List<RenderData> headers = new ArrayList<>();
            List<Object> rows = new ArrayList<>();
            for (Object row : detailElement.elements("row")) {
                List<String> cells = new ArrayList<>();
                for (Object data : ((Element) row).elements("data")) {
                    Element dataElement = (Element) data;
                    // Headers are collected only while rows is still empty, which means only from
                    // the first row; extra cells in later rows add no header.
                    if (rows.isEmpty()) {
                        headers.add(new TextRenderData(dataElement.attributeValue("name")));
                    }
                    // Any ";" in a cell's text becomes the full-width "；" so it cannot split the
                    // cell; for example, "a;b" becomes "a；b".
                    cells.add(StringUtils.replace(dataElement.getText(), CELL_SEPARATOR, "；"));
                }
                // For example, cells "1" and "2" join to "1;2".
                rows.add(StringUtils.join(cells, CELL_SEPARATOR));
            }
            // A detail element without rows yields a table with no headers and no rows.
            dataMap.put(CommonConstantUtils.PDF_WORD_SUBTABLE_PRE + detailElement.attributeValue("ID"),
                    new TableRenderData(headers, rows));
        }
        dataList.add(dataMap);
        return dataList;
    }
}
