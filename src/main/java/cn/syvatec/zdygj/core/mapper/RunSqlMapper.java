/*
 * MyBatis mapper whose two queries return rows as hash maps; getZdTableData binds its argument as
 * "table".
 */
package cn.syvatec.zdygj.core.mapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface RunSqlMapper {

    List<HashMap<String, Object>> runSql(Map<String, Object> map);

    List<HashMap> getZdTableData(@Param("table")String table);

}
