/*
 * Runs SQL against a data source picked by key from the dynamic data source held by
 * MagicAPIConfiguration, mapping each row to a map through ListResultSetExtractor. select runs the
 * SQL as given, and selectSingle first rewrites it with the node's dialect. page runs a count
 * query and then a page query, both built by the dialect. All three need the configuration bean to
 * have been created already, so that the keys are registered.
 */
package cn.syvatec.zdygj.core.magic;

import cn.syvatec.zdygj.core.magic.dialect.DialectAdapter;
import cn.syvatec.zdygj.core.magic.model.MagicDynamicDataSource;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;

public class RunSql {

    private static final Logger logger = LoggerFactory.getLogger(RunSql.class);

    public static  List<Map> select(String sql, Object[] params, String dataKey){
        MagicDynamicDataSource magicDynamicDataSource = MagicAPIConfiguration.getDynamicDataSource();
        MagicDynamicDataSource.DataSourceNode dataSourceNode = magicDynamicDataSource.getDataSource(dataKey);
        List<Map> list = dataSourceNode.getJdbcTemplate().query(sql, new ListResultSetExtractor(),params);
        logger.info("执行查询SQL：" + sql);
        return list;
    }

    public static List<Map> selectSingle(String sql, Object[] params, String dataKey){
        MagicDynamicDataSource magicDynamicDataSource = MagicAPIConfiguration.getDynamicDataSource();
        MagicDynamicDataSource.DataSourceNode dataSourceNode = magicDynamicDataSource.getDataSource(dataKey);
        logger.info("执行单条查询SQL：" + sql);
        // The dialect chosen for this node rewrites the SQL, but the result is still returned as a
        // list of row maps.
        sql = dataSourceNode.getDialect(new DialectAdapter()).getSingleSql(sql);
        return dataSourceNode.getJdbcTemplate().query(sql, new ListResultSetExtractor(), params);
    }

    public static Object page(String sql, List params, String dataKey, Pageable pageable){
        MagicDynamicDataSource magicDynamicDataSource = MagicAPIConfiguration.getDynamicDataSource();
        MagicDynamicDataSource.DataSourceNode dataSourceNode = magicDynamicDataSource.getDataSource(dataKey);
        String countSql = dataSourceNode.getDialect(new DialectAdapter()).getCountSql(sql);
        Integer count = dataSourceNode.getJdbcTemplate().query(countSql,new SingleRowResultSetExtractor<>(Integer.class), params.toArray());
        // The offset is page size times the zero-based page number, so page 2 with size 10 starts
        // at row 20. The same params are bound to both the count query and the page query.
        String pageSql = dataSourceNode.getDialect(new DialectAdapter()).getPageSql(sql, new BoundSql(sql, params), pageable.getPageSize()*pageable.getPageNumber(), pageable.getPageSize());
        List<Map<String,Object>> list = dataSourceNode.getJdbcTemplate().query(pageSql, new ListResultSetExtractor(), params.toArray());
        logger.info("执行分页查询SQL：" + sql);
        return new PageImpl(list, pageable, count);
    }
}
