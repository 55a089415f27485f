/*
 * Stores token configurations and the URL rows linked to them through tokenid, using the generic
 * entity mapper and Example criteria. The URL list for a token is always replaced as a whole,
 * never merged. Deleting a token also removes its URL rows. checkUserid tells callers whether a
 * userid is still free before they save.
 */
package cn.syvatec.zdygj.core.service.impl;

import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkTokenDO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkTokenUrlDO;
import cn.syvatec.zdygj.core.mybatis.mapper.EntityMapper;
import cn.syvatec.zdygj.core.mybatis.mapper.Example;
import cn.syvatec.zdygj.core.service.TokenConfigService;
import cn.syvatec.zdygj.core.utils.UUIDGenerator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TokenConfigServiceImpl implements TokenConfigService {

    @Autowired
    private EntityMapper entityMapper;

    /**
     * @param zdyjkTokenDO
     * @description 保存token配置
     */
    @Override
    public void saveTokenConfig(ZdyjkTokenDO zdyjkTokenDO) {
        // A null config is ignored. Otherwise the object's own id is passed as the key that
        // decides between insert and update.
        if (zdyjkTokenDO != null) {
            entityMapper.saveOrUpdate(zdyjkTokenDO, zdyjkTokenDO.getId());
        }
    }

    @Override
    public void saveTokenConfigUrl(List<ZdyjkTokenUrlDO> zdyjkTokenUrlDOList, String tokenid) {
        // Replaces the URL rows for this token. All existing rows with this tokenid are deleted
        // first, so an empty or null list just clears them.
        Example example = new Example(ZdyjkTokenUrlDO.class);
        example.createCriteria().andEqualTo("tokenid", tokenid);
        entityMapper.deleteByExample(example);
        if (CollectionUtils.isNotEmpty(zdyjkTokenUrlDOList)) {
            // Each input object is changed in place. It is linked to tokenid and given a newly
            // generated id, overwriting any id it had, so the batch insert cannot collide with the
            // deleted rows.
            for (ZdyjkTokenUrlDO zdyjkTokenUrlDO : zdyjkTokenUrlDOList) {
                zdyjkTokenUrlDO.setTokenid(tokenid);
                zdyjkTokenUrlDO.setId(UUIDGenerator.generate16());
            }
            entityMapper.insertBatchSelective(zdyjkTokenUrlDOList);
        }
    }

    /**
     * @param id
     * @return
     * @description 根据id查询token配置
     */
    @Override
    public ZdyjkTokenDO queryTokenConfig(String id) {
        // A blank id returns null without a query.
        if (StringUtils.isNotBlank(id)) {
            return entityMapper.selectByPrimaryKey(ZdyjkTokenDO.class, id);
        }
        return null;
    }

    /**
     * @param id
     * @description 删除token配置及其地址
     */
    @Override
    public void deleteTokenConfig(String id) {
        // The config row is deleted first and then its URL rows. The id is not checked for blank
        // here.
        Example example = new Example(ZdyjkTokenDO.class);
        example.createCriteria().andEqualTo("id", id);
        entityMapper.deleteByExample(example);

        Example exampleUrl = new Example(ZdyjkTokenUrlDO.class);
        exampleUrl.createCriteria().andEqualTo("tokenid", id);
        entityMapper.deleteByExample(exampleUrl);
    }

    /**
     * @param id
     * @return
     * @description 根据tokenid查询token地址列表
     */
    @Override
    public List<ZdyjkTokenUrlDO> listTokenConfigUrl(String id) {
        if (StringUtils.isNotBlank(id)) {
            Example example = new Example(ZdyjkTokenUrlDO.class);
            example.createCriteria().andEqualTo("tokenid", id);
            return entityMapper.selectByExample(example);
        }
        return new ArrayList<>();
    }

    /**
     * @param userid
     * @description 用户信息查重
     */
    @Override
    public Boolean checkUserid(String userid, String id) {
        // Returns true when no other config uses the userid. A non-blank id leaves that record
        // out, so re-saving record A with its own userid still counts as free.
        Example example = new Example(ZdyjkTokenDO.class);
        if (StringUtils.isNotBlank(id)) {
            example.createCriteria().andEqualTo("userid", userid).andNotEqualTo("id", id);
        } else {
            example.createCriteria().andEqualTo("userid", userid);
        }
        List<ZdyjkTokenDO> zdyjkTokenDOList = entityMapper.selectByExample(example);
        return CollectionUtils.isEmpty(zdyjkTokenDOList);
    }

}
