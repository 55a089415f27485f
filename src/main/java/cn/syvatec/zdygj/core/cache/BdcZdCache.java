/*
 * Caches dictionary tables as row lists keyed by table name and answers lookups such as
 * code-to-name over them. Every lookup goes through getZdTableList, which loads a table through
 * BdcZdGlService on first use and keeps it in a static map shared by all instances.
 * refreshZdCacheMap reloads one table on demand. Lookups scan the rows in order and take the first
 * row whose match columns equal the given values by equals, so the value's type must match what
 * the query returned: Integer 1 does not match String "1".
 */
package cn.syvatec.zdygj.core.cache;

import cn.syvatec.zdygj.core.entity.BdcMapZdConvertVo;
import cn.syvatec.zdygj.core.service.BdcZdGlService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 不动产字典缓存
 */
@Service
public class BdcZdCache {
    private static final Logger LOGGER = LoggerFactory.getLogger(BdcZdCache.class);
    /**
     * Keys are always lower-cased table names, because both refresh and lookup lower-case them.
     * Values are row maps whose column keys are upper-case. Concurrent, as requests fill it lazily.
     */
    private static Map<String, List> zdCacheMap = new ConcurrentHashMap<>(100);
    /**
     * Returned by reference, so every caller of getDefaultConvertVoList shares and can change this
     * same list.
     */
    private static final List<BdcMapZdConvertVo> defaultConvertVoList = new ArrayList<>(50);

    @Autowired
    BdcZdGlService bdcZdGlService;

    public static List<BdcMapZdConvertVo> getDefaultConvertVoList() {
        return defaultConvertVoList;
    }

    /**
     * 根据返回字典表，获取对应返回值，无法匹配时，返回""
     * @param cacheTable
     * @param getFieldValue
     * @return
     */
    public String getFieldValue(String cacheTable, Object getFieldValue) {
        // Matches on column DM and returns column MC, so getFieldValue("t", "1") gives the MC of
        // the first row whose DM is "1". A miss or a null MC gives "".
        Object returnFieldValue = getFieldValue(cacheTable, getFieldValue, "MC","DM");
        if (returnFieldValue != null) {
            return returnFieldValue.toString();
        }else{
            return "";
        }
    }


    /**
     * 根据返回字典表，获取对应返回值，无法匹配时，返回null
     * @param cacheTable
     * @param getFieldValue
     * @return
     */
    public Object getFieldValue(String cacheTable, Object getFieldValue,String returnFieldName) {
        // Matches on DM and returns the named column, or null on a miss.
        return getFieldValue(cacheTable, getFieldValue, returnFieldName,"DM");
    }

    /**
     * 根据返回字典表，获取对应返回值，无法匹配时，返回null
     * @param cacheTable
     * @param getFieldValue
     * @param getFieldName
     * @return
     */
    public Object getFieldValue(String cacheTable, Object getFieldValue,String returnFieldName,String getFieldName) {
        Object returnFieldValue=null;
        // A blank table or column name, or a null value, returns null without touching the cache.
        if(StringUtils.isNoneBlank(cacheTable,returnFieldName,getFieldName) && getFieldValue != null ){
            List<Map> zdList = getZdTableList(cacheTable);
            // Upper-casing lets callers pass "mc" or "MC" alike.
            returnFieldName=StringUtils.upperCase(returnFieldName);
            getFieldName=StringUtils.upperCase(getFieldName);
            if (CollectionUtils.isNotEmpty(zdList)) {
                for (Map zdMap : zdList) {
                    // equals is called on the caller's value, so a row with a null column never
                    // matches. Later rows with the same value are ignored.
                    if (getFieldValue.equals(MapUtils.getObject(zdMap, getFieldName))) {
                        returnFieldValue = MapUtils.getObject(zdMap, returnFieldName);
                        break;
                    }
                }
            }
        }
        return returnFieldValue;
    }

    /**
     * 根据返回字典表，获取对应返回值，无法匹配时，返回null
     * @param cacheTable
     * @param returnFieldName
     * @param paramMap
     * @return
     */
    public Object getFieldValue(String cacheTable, String returnFieldName,Map<String,Object> paramMap) {
        Object returnFieldValue=null;
        // An empty paramMap returns null instead of matching every row.
        if(StringUtils.isNoneBlank(cacheTable,returnFieldName) && MapUtils.isNotEmpty(paramMap) ){
            List<Map> zdList = getZdTableList(cacheTable);
            returnFieldName=StringUtils.upperCase(returnFieldName);
            if (CollectionUtils.isNotEmpty(zdList)) {
                for (Map zdMap : zdList) {
                    // A row qualifies only if every entry of paramMap matches it.
                    if (isAllequals(zdMap, paramMap)) {
                        returnFieldValue = MapUtils.getObject(zdMap, returnFieldName);
                        break;
                    }
                }
            }
        }
        return returnFieldValue;
    }

    /**
     * 根据返回字典表，获取对应返回值，无法匹配时，返回""
     * @param cacheTable
     * @param getFieldValue
     * @param getFieldName
     * @return
     */
    public Object getFieldValue(String cacheTable, Object getFieldValue,String returnFieldName,String getFieldName,Map<String,Object> paramMap) {
        Object returnFieldValue=null;
        // Here getFieldName is not checked for blank, unlike the four-argument overload.
        if(getFieldValue != null && StringUtils.isNoneBlank(cacheTable,returnFieldName) && MapUtils.isNotEmpty(paramMap) ){
            List<Map> zdList = getZdTableList(cacheTable);
            returnFieldName=StringUtils.upperCase(returnFieldName);
            getFieldName=StringUtils.upperCase(getFieldName);
            if (CollectionUtils.isNotEmpty(zdList)) {
                for (Map zdMap : zdList) {
                    if (isAllequals(zdMap, paramMap) && getFieldValue.equals(MapUtils.getObject(zdMap, getFieldName))) {
                        returnFieldValue = MapUtils.getObject(zdMap, returnFieldName);
                        break;
                    }
                }
            }
        }
        // Unlike the other Object overloads, a miss, a null result or a blank result all come back
        // as "".
        if (returnFieldValue != null && !StringUtils.isBlank(returnFieldValue.toString())) {
            return returnFieldValue;
        }else{
            return "";
        }
    }

    /**
     *  更新缓存Map
     *
     * @param cacheTable
     */
    public void refreshZdCacheMap(String cacheTable) {
        if (StringUtils.isNotBlank(cacheTable)) {
            cacheTable = StringUtils.lowerCase(cacheTable);
            try {
                List<HashMap> zdList = bdcZdGlService.getZdTableData(cacheTable);
                // An empty result leaves any earlier list in place. On a first load it leaves the
                // key absent, so the next getZdTableList queries the database again.
                if (CollectionUtils.isNotEmpty(zdList)) {
                    zdCacheMap.put(cacheTable, zdList);
                }
            } catch (Exception e) {
                // Caching an empty list on failure makes hasCache report the table as present.
                // Later lookups then return nothing, with no retry, until refreshZdCacheMap is
                // called again.
                zdCacheMap.put(cacheTable, new ArrayList());
                LOGGER.error("插入字典缓存时报错",e);
            }
        }
    }

    /**
     * 获取map缓存
     *
     * @param key
     * @return
     */
    private static List<Map> getCache(String key) {
        return zdCacheMap.get(key);
    }

    /**
     * map缓存是否存在
     *
     * @param key
     * @return
     */
    private static boolean hasCache(String key) {
        return zdCacheMap.containsKey(key);
    }

    /**
     * 获取所有字典表
     *
     * @param cacheTable 所属表名
     * @return
     */
    public List<Map> getZdTableList(String cacheTable) {
        List<Map> zdList = null;
        if (StringUtils.isNotBlank(cacheTable)) {
            cacheTable = StringUtils.lowerCase(cacheTable);
            // Loads only when the key is absent. A table that returned no rows is therefore
            // queried again on every call.
            if (!hasCache(cacheTable)) {
                refreshZdCacheMap(cacheTable);
            }
            zdList = getCache(cacheTable);
        }

        // Never returns null: a blank name or an absent entry gives an empty list.
        if (zdList == null) {
            zdList = new ArrayList<Map>(0);
        }
        return zdList;
    }

    /**
     * 测试参数是否匹配
     * @param zdMap
     * @param paramMap
     * @return
     */
    private boolean isAllequals(Map zdMap, Map<String, Object> paramMap) {
        // Starts true, so an empty paramMap would match any row; callers rule that out first.
        boolean allequals=true;
        for (Map.Entry<String, Object> param : paramMap.entrySet()) {
            // A null value in paramMap fails the match rather than matching a null column. Keys
            // are upper-cased, so {"dm": "1"} matches a row whose DM is "1".
            if(param == null || param.getValue() == null || !param.getValue().equals(MapUtils.getObject(zdMap, StringUtils.upperCase(param.getKey())))){
                allequals=false;
                break;
            }
        }
        return allequals;
    }
}
