/*
 * Abstract base for dialects that turn a query into a paged query and a count query.
 */
package cn.syvatec.zdygj.core.mybatis.page.dialect;

public abstract class Dialect {
    public abstract boolean supportsLimit();

    public abstract String getLimitString(String sql, int offset, int limit);

    /**
     * Wraps the query as a derived table, so "select a from t" becomes "select count(*) from
     * (select a from t) tmp_count".
     */
    public String getCountString(String sql) {
        return "select count(*) from (" + sql + ") tmp_count";
    }
}
