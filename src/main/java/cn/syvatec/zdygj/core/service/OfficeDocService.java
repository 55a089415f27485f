/*
 * Declares builders of poi-tl NiceXWPFDocument Word documents, either from an export DTO (as one
 * document or a list) or from a document location plus a data map.
 */
package cn.syvatec.zdygj.core.service;

import cn.syvatec.zdygj.core.entity.zdyjk.OfficeExportDTO;

import com.deepoove.poi.NiceXWPFDocument;

import java.util.List;
import java.util.Map;

public interface OfficeDocService {
    NiceXWPFDocument getXwpfDocument(OfficeExportDTO officeExportDTO) throws Exception;

    List<NiceXWPFDocument> getXwpfDocumentList(OfficeExportDTO dto)throws Exception;

    /**
     * Unlike the DTO-based methods, this one declares no checked exception.
     */
    NiceXWPFDocument getNiceXWPFDocument(String docUrl, Map<String, Object> datas);
}
