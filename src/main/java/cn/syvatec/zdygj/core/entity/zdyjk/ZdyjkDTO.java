/*
 * Extends the interface record with its input field list and query condition list, so one object
 * carries the whole definition.
 */
package cn.syvatec.zdygj.core.entity.zdyjk;

import java.util.List;

import lombok.ToString;

/**
 * @description 管理接口与其他明细属性结合，构建大对象
 */
@ToString
public class ZdyjkDTO extends ZdyjkDO {

    private List<ZdyjkZdxxDO> zdyjkZdxxDOList;//入参字段

    private List<ZdyjkCxtjDO> zdyjkCxtjDOList;//查询条件

    public List<ZdyjkZdxxDO> getZdyjkZdxxDOList() {
        return zdyjkZdxxDOList;
    }

    public List<ZdyjkCxtjDO> getZdyjkCxtjDOList() {
        return zdyjkCxtjDOList;
    }

    public void setZdyjkZdxxDOList(List<ZdyjkZdxxDO> zdyjkZdxxDOList) {
        this.zdyjkZdxxDOList = zdyjkZdxxDOList;
    }

    public void setZdyjkCxtjDOList(List<ZdyjkCxtjDO> zdyjkCxtjDOList) {
        this.zdyjkCxtjDOList = zdyjkCxtjDOList;
    }
}
