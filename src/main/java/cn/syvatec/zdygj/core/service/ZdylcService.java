/*
 * Declares persistence and Excel export for an HlwLcpzZbDO header and its HlwLcpzTaskDO task rows;
 * tasks are saved and listed by the header id zbId.
 */
package cn.syvatec.zdygj.core.service;

import cn.syvatec.zdygj.core.entity.zdylc.HlwLcpzTaskDO;
import cn.syvatec.zdygj.core.entity.zdylc.HlwLcpzZbDO;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

public interface ZdylcService {

    void saveZdylc(HlwLcpzZbDO hlwLcpzZbDO);

    void saveZdylcTask(List<HlwLcpzTaskDO> hlwLcpzTaskDOS, String zbId);

    HlwLcpzZbDO queryZdylcZb(String zbId);

    List<HlwLcpzTaskDO> listZdylcTask(String zbId);

    void deleteZdylc(String zbId);

    /**
     * Takes several header ids for one export and returns a String.
     */
    String exportToExcelBatch(HttpServletResponse response, List<String> ids);

    /**
     * Accepts header and task lists together, unlike the separate single-header and task saves
     * above.
     */
    void saveConfig(List<HlwLcpzZbDO> hlwLcpzZbDOS, List<HlwLcpzTaskDO> hlwLcpzTaskDOS);

    /**
     * Has the same signature as ZdyjkService.checkCrlj and returns a boxed Boolean.
     */
    Boolean checkCrlj(String name, String wfdid);

    List<HlwLcpzZbDO> listAllZdylc();
}
