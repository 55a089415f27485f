package cn.syvatec.zdygj.core.magic.dialect;

import cn.syvatec.zdygj.core.magic.BoundSql;

/**
 * 数据库方言：按 JDBC URL 匹配，并改写 SQL 以取单条、计数和分页
 */
public interface Dialect {

    boolean match(String jdbcUrl);

    /**
     * 只取一条数据的 SQL
     */
    String getSingleSql(String sql);

    String getCountSql(String sql);

    /**
     * 分页 SQL；offset 与 limit 作为参数追加到 boundSql 中
     */
    String getPageSql(String sql, BoundSql boundSql, long offset, long limit);
}
