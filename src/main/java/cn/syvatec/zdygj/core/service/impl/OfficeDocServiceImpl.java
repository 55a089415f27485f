/*
 * Renders Word documents from a poi-tl template. OfficeDataService parses the DTO's xmlData into
 * data maps, and each map is rendered against the template named by modelName. With
 * OfficeDataServiceImpl, which returns at most one map, the list holds zero or one document.
 */
package cn.syvatec.zdygj.core.service.impl;

import cn.syvatec.zdygj.core.entity.zdyjk.OfficeExportDTO;
import cn.syvatec.zdygj.core.service.OfficeDataService;
import cn.syvatec.zdygj.core.service.OfficeDocService;

import com.deepoove.poi.NiceXWPFDocument;
import com.deepoove.poi.XWPFTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 按 poi-tl 模板（modelName）与 xmlData 数据源生成 Word 文档
 */
@Service
public class OfficeDocServiceImpl implements OfficeDocService {

    @Autowired
    private OfficeDataService officeDataService;

    @Override
    public NiceXWPFDocument getXwpfDocument(OfficeExportDTO officeExportDTO) throws Exception {
        List<NiceXWPFDocument> documentList = getXwpfDocumentList(officeExportDTO);
        // Returns null when parsing produced no maps, for example for blank xmlData.
        return CollectionUtils.isNotEmpty(documentList) ? documentList.get(0) : null;
    }

    @Override
    public List<NiceXWPFDocument> getXwpfDocumentList(OfficeExportDTO dto) throws Exception {
        List<NiceXWPFDocument> documentList = new ArrayList<>();
        for (Map<String, Object> datas : officeDataService.getValDataList(dto.getXmlData())) {
            documentList.add(getNiceXWPFDocument(dto.getModelName(), datas));
        }
        return documentList;
    }

    @Override
    public NiceXWPFDocument getNiceXWPFDocument(String docUrl, Map<String, Object> datas) {
        // The template named by docUrl is compiled again on every call, then rendered with the
        // map.
        return XWPFTemplate.compile(docUrl).render(datas).getXWPFDocument();
    }
}
