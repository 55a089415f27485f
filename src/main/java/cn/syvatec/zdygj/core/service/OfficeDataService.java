package cn.syvatec.zdygj.core.service;

import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;

public interface OfficeDataService {
    /**
     * Takes XML text and declares dom4j DocumentException, which callers must handle.
     */
    List<Map<String, Object>> getValDataList(String xmlData) throws DocumentException;
}
