/*
 * Declares operations on ZdyjkDO configurations and their two kinds of child rows, ZdyjkCxtjDO
 * conditions and ZdyjkZdxxDO fields, which are saved and listed by the parent id. Beyond
 * persistence it checks request input against a configuration and builds JSON results. It also
 * runs paged or list queries from a configuration plus a JSON condition, and exports to Excel or
 * Word through an HttpServletResponse.
 */
package cn.syvatec.zdygj.core.service;

import cn.syvatec.zdygj.core.entity.zdyjk.OfficeExportDTO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkCxtjDO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkDO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkDTO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkZdxxDO;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.ModelAttribute;

public interface ZdyjkService {
    /**
     * Takes the raw request body and a map of headers along with the configuration.
     */
    String checkBtyz(ZdyjkDO zdyjkDO, String requestBody, Map headerMap);

    Map getZdToken(String tokenName);

    void saveZdyjk(ZdyjkDO zdyjkDO);

    List<ZdyjkDO> listZdyjk(ZdyjkDO zdyjkDO);

    void jkkgChange(String id, String zhuangtai);

    List<ZdyjkDO> listAllZdyjk();

    /**
     * Receives a token value and token name in addition to the body and headers.
     */
    String getReturnJsonByZdyjk(ZdyjkDO zdyjkDO, String requestBody, String tokenValue, String tokenName, Map headerMap);

    ZdyjkDO queryZdyjk(String id);

    void deleteZdyjk(String id);

    Boolean checkCrlj(String crlj, String id);

    List<ZdyjkCxtjDO> listZdyjkCxtj(String id);

    List<ZdyjkZdxxDO> listZdyjkZdxx(String id);

    /**
     * Both child-row saves return a String and take the parent id separately from the rows.
     */
    String saveZdyjkCxtj(List<ZdyjkCxtjDO> zdyjkCxtjDOS, String zdyjkId);

    String saveZdyjkZdxx(List<ZdyjkZdxxDO> zdyjkZdxxDOS, String zdyjkId);

    Map checkZdyjk(ZdyjkDTO zdyjkDTO);

    String ccjsonGet(ZdyjkDTO zdyjkDTO);

    Map<String, String> getJkExportData(ZdyjkDO zdyjk);

    String exportToExcel(HttpServletResponse response, String zdyjkId);

    void updateZdyjkKyzt();

    /**
     * Takes a list of configuration ids for one export, where exportToExcel takes a single id.
     */
    String exportToExcelBatch(HttpServletResponse response, List<String> zdyjkIds);

    /**
     * Accepts parent, field and condition lists together in one call.
     */
    void saveConfig(List<ZdyjkDO> zdyjkData, List<ZdyjkZdxxDO> zdyjkZdxxData, List<ZdyjkCxtjDO> zdyjkCxtjData);

    /**
     * Returns a raw Page; single is a boxed Boolean, so null is a possible argument.
     */
    Page getPageByZdyjk(ZdyjkDO zdyjk, JSONObject jsonObject, Boolean single);

    /**
     * param holds the caller's parameters; a condition with no zdid takes its value from there by
     * zddm.
     */
    List<Map> getListByZdyjk(ZdyjkDO zdyjkDO, JSONObject condition, Boolean single, Map param);

    void exportWord(HttpServletResponse response, @ModelAttribute OfficeExportDTO officeExportDTO);
}
