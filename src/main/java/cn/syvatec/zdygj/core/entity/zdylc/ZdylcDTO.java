/*
 * Extends HlwLcpzZbDO with a list of HlwLcpzTaskDO records, so one object carries a flow and its
 * tasks; toString omits the inherited fields.
 */
package cn.syvatec.zdygj.core.entity.zdylc;

import lombok.ToString;

import java.util.List;

@ToString
public class ZdylcDTO extends HlwLcpzZbDO {

    private List<HlwLcpzTaskDO> hlwLcpzTaskDOList;

    public List<HlwLcpzTaskDO> getHlwLcpzTaskDOList() {
        return hlwLcpzTaskDOList;
    }

    public void setHlwLcpzTaskDOList(List<HlwLcpzTaskDO> hlwLcpzTaskDOList) {
        this.hlwLcpzTaskDOList = hlwLcpzTaskDOList;
    }
}
