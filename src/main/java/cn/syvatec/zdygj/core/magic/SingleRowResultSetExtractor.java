/*
 * Spring extractor that turns a query result into a single typed value.
 */
package cn.syvatec.zdygj.core.magic;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * 取结果集第一行第一列，并转换为指定类型（如 count 的 Long 转为 Integer）；无数据时返回 null
 */
public class SingleRowResultSetExtractor<T> implements ResultSetExtractor<T> {

    private final Class<T> requiredType;

    public SingleRowResultSetExtractor(Class<T> requiredType) {
        this.requiredType = requiredType;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T extractData(ResultSet resultSet) throws SQLException {
        // Only the first row is read; extra rows are ignored.
        if (resultSet.next()) {
            // Column index 1 is the first column; a SQL NULL there also yields null, just like an
            // empty result.
            return (T) JdbcUtils.getResultSetValue(resultSet, 1, requiredType);
        }
        return null;
    }
}
