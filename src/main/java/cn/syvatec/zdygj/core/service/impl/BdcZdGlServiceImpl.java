/*
 * Looks up the rows of a dictionary table whose name comes from the caller, through the run-SQL
 * mapper. The name is first cut down by a pattern, and a name that ends up blank returns an empty
 * list without any query.
 */
package cn.syvatec.zdygj.core.service.impl;

import cn.syvatec.zdygj.core.mapper.RunSqlMapper;
import cn.syvatec.zdygj.core.service.BdcZdGlService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class BdcZdGlServiceImpl implements BdcZdGlService {

    private static final Logger LOGGER = LoggerFactory.getLogger(BdcZdGlServiceImpl.class);

    @Autowired
    private RunSqlMapper runSqlMapper;

    /**
     * @param tableName
     * @return
     * @description 查询表数据
     */
    @Override
    public List<HashMap> getZdTableData(String tableName) {
        //防sql注入控制
        tableName = StringUtils.removePattern(tableName, "([';]+|(--)+).*");
        // The pattern removes everything from the first quote, semicolon or "--" to the end, so
        // "t_zd;drop" becomes "t_zd". A null or blank result skips the mapper.
        if (StringUtils.isNotBlank(tableName)) {
            return runSqlMapper.getZdTableData(tableName);
        }
        return new ArrayList<>(0);
    }
}
