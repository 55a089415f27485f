/*
 * Declares one query that returns a named table's rows as HashMaps.
 */
package cn.syvatec.zdygj.core.service;

import java.util.HashMap;
import java.util.List;

public interface BdcZdGlService {

    /**
     * 根据表名查询表中数据
     */
    public List<HashMap> getZdTableData(String tableName);

}
