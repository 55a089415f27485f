/*
 * Rewrites SQL for MySQL and MariaDB by appending limit clauses or wrapping the query in a count.
 */
package cn.syvatec.zdygj.core.magic.dialect;

import cn.syvatec.zdygj.core.magic.BoundSql;

/**
 * MySQL / MariaDB 方言
 */
public class MySQLDialect implements Dialect {

    @Override
    public boolean match(String jdbcUrl) {
        return jdbcUrl.contains(":mysql:") || jdbcUrl.contains(":mariadb:");
    }

    @Override
    public String getSingleSql(String sql) {
        return sql + " limit 1";
    }

    @Override
    public String getCountSql(String sql) {
        // MySQL requires an alias on a derived table, hence count_.
        return "select count(1) from (" + sql + ") count_";
    }

    @Override
    public String getPageSql(String sql, BoundSql boundSql, long offset, long limit) {
        // Offset is added first to match limit ?, ?: offset 20 and limit 10 read rows 21 to 30.
        boundSql.addParameter(offset);
        boundSql.addParameter(limit);
        return sql + " limit ?, ?";
    }
}
