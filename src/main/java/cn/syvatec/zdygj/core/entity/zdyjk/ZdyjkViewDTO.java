/*
 * Extends ZdyjkDO with two child lists, ZdyjkZdxxDO records and ZdyjkCxtjViewDTO entries, so one
 * object carries the parent fields and both sets of children; both lists start null, and toString
 * omits inherited fields.
 */
package cn.syvatec.zdygj.core.entity.zdyjk;

import lombok.ToString;

import java.util.List;

/**
*@description： ZDYJK页面Table字段对应
*/
@ToString
public class ZdyjkViewDTO extends ZdyjkDO {

    private List<ZdyjkZdxxDO> zdyjkZdxxDOList;
    private List<ZdyjkCxtjViewDTO> zdyjkCxtjDOList;

    public List<ZdyjkZdxxDO> getZdyjkZdxxDOList() {
        return zdyjkZdxxDOList;
    }

    public List<ZdyjkCxtjViewDTO> getZdyjkCxtjDOList() {
        return zdyjkCxtjDOList;
    }

    public void setZdyjkZdxxDOList(List<ZdyjkZdxxDO> zdyjkZdxxDOList) {
        this.zdyjkZdxxDOList = zdyjkZdxxDOList;
    }

    public void setZdyjkCxtjDOList(List<ZdyjkCxtjViewDTO> zdyjkCxtjDOList) {
        this.zdyjkCxtjDOList = zdyjkCxtjDOList;
    }
}
