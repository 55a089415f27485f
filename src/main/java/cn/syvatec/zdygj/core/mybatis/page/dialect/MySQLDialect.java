/*
 * Appends a MySQL limit clause with the offset first: offset 20 and limit 10 give "... limit 20,
 * 10".
 */
package cn.syvatec.zdygj.core.mybatis.page.dialect;

/**
 * MySQL / MariaDB 分页
 */
public class MySQLDialect extends Dialect {

    @Override
    public boolean supportsLimit() {
        return true;
    }

    @Override
    public String getLimitString(String sql, int offset, int limit) {
        return sql + " limit " + offset + ", " + limit;
    }
}
