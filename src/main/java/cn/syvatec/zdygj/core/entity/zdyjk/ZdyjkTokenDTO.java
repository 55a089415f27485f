/*
 * Adds to the inherited token fields a list of token URL records; the Lombok toString shows only
 * this list, not the inherited fields.
 */
package cn.syvatec.zdygj.core.entity.zdyjk;

import lombok.ToString;

import java.util.List;

/**
*@description： Token页面Table字段对应
*/
@ToString
public class ZdyjkTokenDTO extends ZdyjkTokenDO {

    List<ZdyjkTokenUrlDO> zdyjkTokenUrlDOList;

    public List<ZdyjkTokenUrlDO> getZdyjkTokenUrlDOList() {
        return zdyjkTokenUrlDOList;
    }

    public void setZdyjkTokenUrlDOList(List<ZdyjkTokenUrlDO> zdyjkTokenUrlDOList) {
        this.zdyjkTokenUrlDOList = zdyjkTokenUrlDOList;
    }

}
