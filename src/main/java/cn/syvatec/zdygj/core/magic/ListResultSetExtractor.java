package cn.syvatec.zdygj.core.magic;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps each row to a column-label-to-value map (the alias where the SQL gives one). Order is not kept, and a repeated column name keeps
 * only the last column's value.
 */
public class ListResultSetExtractor<T> implements RowMapper<Map<String, Object>> {

    @Override
    public Map<String, Object> mapRow(ResultSet resultSet, int rowNum) throws SQLException {
        Map<String, Object> result = new HashMap<>();
        //获取列名
        ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
        // JDBC columns are 1-based, so add one for the exclusive loop bound: 3 columns gives bound
        // 4, reading columns 1, 2 and 3.
        int columnCount = resultSetMetaData.getColumnCount() + 1;
        // 获取列值
        for (int column = 1; column < columnCount; column++) {
            result.put(resultSetMetaData.getColumnLabel(column), resultSet.getObject(column));
        }
        return result;
    }
}
