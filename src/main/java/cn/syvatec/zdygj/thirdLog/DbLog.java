/*
 * Log method with key db: each call record is copied into a HlwZdyjkLogDO and inserted through the
 * shared EntityMapper.
 */
package cn.syvatec.zdygj.thirdLog;

import cn.syvatec.zdygj.core.entity.zdyjk.HlwZdyjkLogDO;
import cn.syvatec.zdygj.core.mybatis.mapper.EntityMapper;
import cn.syvatec.zdygj.core.utils.UUIDGenerator;
import cn.syvatec.zdygj.core.vo.HlwZdyjkLogVO;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @描述 接口调用日志存入数据库表 HLW_ZDYJK_LOG
 */
@Service
public class DbLog implements AbstractLog {
    @Autowired
    private EntityMapper entityMapper;

    @Override
    public String getKey() {
        return "db";
    }

    @Override
    public String getValue() {
        return "数据库存储";
    }

    @Override
    public void run(HlwZdyjkLogVO hlwZdyjkLogVO) {
        HlwZdyjkLogDO hlwZdyjkLogDO = new HlwZdyjkLogDO();
        // Only properties with matching names and compatible types are copied; the id is set
        // afterwards, so any id in the VO is replaced by a fresh 18-character one.
        BeanUtils.copyProperties(hlwZdyjkLogVO, hlwZdyjkLogDO);
        hlwZdyjkLogDO.setId(UUIDGenerator.generate18());
        entityMapper.insertSelective(hlwZdyjkLogDO);
    }
}
