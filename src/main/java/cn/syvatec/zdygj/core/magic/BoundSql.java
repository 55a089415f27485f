/*
 * Mutable pair of SQL text and positional parameters, passed to a dialect when rewriting.
 */
package cn.syvatec.zdygj.core.magic;

import java.util.List;

/**
 * SQL 与其参数；参数保存的是调用方传入的同一个 List，方言追加的参数（如分页的 offset、limit）会直接加到该 List 中
 */
public class BoundSql {

    private String sql;

    private List<Object> parameters;

    public BoundSql(String sql, List<Object> parameters) {
        this.sql = sql;
        this.parameters = parameters;
    }

    public String getSql() {
        return sql;
    }

    public List<Object> getParameters() {
        return parameters;
    }

    /**
     * Appends in place, so the constructor's list must be mutable and not null.
     */
    public void addParameter(Object value) {
        parameters.add(value);
    }
}
