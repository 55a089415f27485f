/*
 * Holds a default data source plus named ones, each wrapped in a DataSourceNode that owns a
 * JdbcTemplate and picks its SQL dialect on first use. Callers register with setDefault or put,
 * remove with delete and look up with getDataSource. Named nodes live in a ConcurrentHashMap; the
 * default is a plain field.
 */
package cn.syvatec.zdygj.core.magic.model;

import cn.syvatec.zdygj.core.ex.AppException;
import cn.syvatec.zdygj.core.magic.dialect.Dialect;
import cn.syvatec.zdygj.core.magic.dialect.DialectAdapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 动态数据源：一个默认数据源加上按 key 注册的数据源
 */
public class MagicDynamicDataSource {

    /**
     * Null until setDefault runs, so a blank key returns null before then.
     */
    private DataSourceNode defaultNode;

    private final Map<String, DataSourceNode> dataSourceMap = new ConcurrentHashMap<>();

    public void setDefault(DataSource dataSource) {
        this.defaultNode = new DataSourceNode(dataSource);
    }

    /**
     * Putting an existing key builds a fresh node, dropping the old template and cached dialect; a
     * null key throws NullPointerException from ConcurrentHashMap.
     */
    public void put(String key, DataSource dataSource) {
        dataSourceMap.put(key, new DataSourceNode(dataSource));
    }

    /**
     * An unknown key is ignored; the removed DataSource is not closed here.
     */
    public void delete(String key) {
        dataSourceMap.remove(key);
    }

    /**
     * key 为空时返回默认数据源
     */
    public DataSourceNode getDataSource(String key) {
        if (StringUtils.isBlank(key)) {
            return defaultNode;
        }
        DataSourceNode node = dataSourceMap.get(key);
        if (node == null) {
            throw new AppException("找不到数据源：" + key);
        }
        return node;
    }

    public static class DataSourceNode {

        private final JdbcTemplate jdbcTemplate;

        private Dialect dialect;

        public DataSourceNode(DataSource dataSource) {
            this.jdbcTemplate = new JdbcTemplate(dataSource);
        }

        public JdbcTemplate getJdbcTemplate() {
            return jdbcTemplate;
        }

        /**
         * 按连接的 JDBC URL 选择方言，首次选中后保留
         */
        public Dialect getDialect(DialectAdapter dialectAdapter) {
            if (dialect == null) {
                // JdbcTemplate borrows a connection for the callback and releases it afterwards.
                String jdbcUrl = jdbcTemplate.execute(new ConnectionCallback<String>() {
                    @Override
                    public String doInConnection(Connection connection) throws SQLException {
                        return connection.getMetaData().getURL();
                    }
                });
                // If no dialect matches, AppException propagates and dialect stays null, so the
                // next call retries.
                dialect = dialectAdapter.getDialectByUrl(jdbcUrl);
            }
            return dialect;
        }
    }
}
