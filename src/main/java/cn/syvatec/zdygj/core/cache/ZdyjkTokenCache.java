/*
 * Holds each user's token settings in memory. At startup initTokenCache reads every ZdyjkTokenDO
 * row and loads that token's ZdyjkTokenUrlDO rows by tokenid. It copies both into a ZdyjkTokenDTO
 * stored under the row's userid, and getTokenConfig reads from that static map.
 */
package cn.syvatec.zdygj.core.cache;

import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkTokenDO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkTokenDTO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkTokenUrlDO;
import cn.syvatec.zdygj.core.mybatis.mapper.EntityMapper;
import cn.syvatec.zdygj.core.mybatis.mapper.Example;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZdyjkTokenCache {
    /**
     * Keyed by userid. Only initTokenCache writes to it, so rows changed later are seen only
     * after a refresh or a restart.
     */
    private static final Map<String, ZdyjkTokenDTO> tokenCacheMap = new HashMap<>(100);

    @Autowired
    private EntityMapper entityMapper;

    /**
     * 获取token中业务的配置
     *
     * @param userid
     * @return
     */
    public ZdyjkTokenDTO getTokenConfig(String userid) {
        // Returns null for an unknown or null userid.
        return (ZdyjkTokenDTO) MapUtils.getObject(tokenCacheMap, userid);
    }


    @PostConstruct
    public void initTokenCache() {
        // Clearing first means a repeated call drops users whose rows were deleted.
        tokenCacheMap.clear();
        Example example = new Example(ZdyjkTokenDO.class);
        List<ZdyjkTokenDO> zdyjkTokenDOList = entityMapper.selectByExample(example);

        if (CollectionUtils.isNotEmpty(zdyjkTokenDOList)) {
            for (ZdyjkTokenDO zdyjkTokenDO : zdyjkTokenDOList) {
                ZdyjkTokenDTO zdyjkTokenDTO = new ZdyjkTokenDTO();
                Example exampleUrl = new Example(ZdyjkTokenUrlDO.class);
                // One extra query runs for each token row, matching URL rows by this token's id.
                exampleUrl.createCriteria().andEqualTo("tokenid", zdyjkTokenDO.getId());
                List<ZdyjkTokenUrlDO> zdyjkTokenUrlDOList = entityMapper.selectByExample(exampleUrl);
                // Copies only properties whose names and types match between the two classes.
                BeanUtils.copyProperties(zdyjkTokenDO, zdyjkTokenDTO);
                zdyjkTokenDTO.setZdyjkTokenUrlDOList(zdyjkTokenUrlDOList);
                // If two rows share a userid, the later one in query order replaces the earlier.
                tokenCacheMap.put(zdyjkTokenDO.getUserid(), zdyjkTokenDTO);
            }
        }
    }

}
