/*
 * Builds the shared dynamic data source that RunSql reads: the Spring bean method sets the
 * application's DataSource as the default, then loads the MagicApi records matched by a fresh
 * MagicApi and registers a data source built from each record's JSON content under that record's
 * key. The instance lives in a static field, so the bean and getDynamicDataSource return the same
 * object, and keyed entries exist only after the bean method has run.
 */
package cn.syvatec.zdygj.core.magic;

import cn.syvatec.zdygj.core.magic.model.DataSourceInfo;
import cn.syvatec.zdygj.core.magic.model.MagicApi;
import cn.syvatec.zdygj.core.magic.model.MagicDynamicDataSource;
import cn.syvatec.zdygj.core.mybatis.mapper.EntityMapper;
import cn.syvatec.zdygj.core.utils.DataSourceUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MagicAPIConfiguration {

    private static MagicDynamicDataSource dynamicDataSource = new MagicDynamicDataSource();

    @Autowired
    private EntityMapper entityMapper;

    @Bean
    public MagicDynamicDataSource magicDynamicDataSource(DataSource dataSource){
        dynamicDataSource.setDefault(dataSource);
        List<MagicApi> magicApiList = entityMapper.select(new MagicApi());
        // With no records, only the default is set.
        if(CollectionUtils.isNotEmpty(magicApiList)){
            for(MagicApi magicApi : magicApiList){
                dynamicDataSource.put(magicApi.getKey(), DataSourceUtil.createDataSource(JSONObject.parseObject(magicApi.getContent(), DataSourceInfo.class)));
            }
        }
        return dynamicDataSource;
    }

    public static MagicDynamicDataSource getDynamicDataSource(){
        return dynamicDataSource;
    }

}
