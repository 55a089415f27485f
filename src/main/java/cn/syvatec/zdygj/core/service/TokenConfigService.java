/*
 * Declares save, query and delete for a token configuration and its URL rows; the URL rows are
 * saved and listed by tokenId. checkUserid takes a record id alongside the userid.
 */
package cn.syvatec.zdygj.core.service;

import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkTokenDO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkTokenUrlDO;

import java.util.List;

public interface TokenConfigService {
    void saveTokenConfig(ZdyjkTokenDO zdyjkTokenDO);

    void saveTokenConfigUrl(List<ZdyjkTokenUrlDO> tokenUrlList, String tokenId);

    ZdyjkTokenDO queryTokenConfig(String id);

    void deleteTokenConfig(String tokenId);

    List<ZdyjkTokenUrlDO> listTokenConfigUrl(String tokenId);

    Boolean checkUserid(String userid, String id);
}
