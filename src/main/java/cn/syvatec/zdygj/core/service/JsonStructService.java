/*
 * Declares fastjson utilities for reshaping JSON and checking it against templates. They cover
 * conversion into a target object, reading values along a path given as a list of keys, and adding
 * or removing a path given as a string. They also gather key and value sets and build field lists
 * with ZdyjkZdxxDO records.
 */
package cn.syvatec.zdygj.core.service;

import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkZdxxDO;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface JsonStructService {
    JSONObject convertJsonToJson(String destJson, JSONObject jsonSource, JSONObject jsonTarget);

    /**
     * The four readers take the same pathList form and differ only in declared result type.
     */
    JSONArray getArrayFromJsonObject(JSONObject jsonObject, List<String> pathList);

    String getStringFromJsonObject(JSONObject jsonObject, List<String> pathList);

    Object getObjectFromJsonObject(JSONObject jsonObject, List<String> pathList);

    List<String> getAllValuesFromJsonObject(JSONObject jsonObject, List<String> pathList);

    JSONObject removeValuePath(String pathStr, JSONObject jsonObject);

    JSONObject addValuePath(String pathStr, JSONObject jsonObject);

    Map checkJsons(String jsons, String jsonTemplate);

    /**
     * allKeys is passed in by the caller alongside the object and a checkPath.
     */
    Set<String> getAllJsonKeys(JSONObject jsonObject, String checkPath, Set<String> allKeys,Boolean withObject);

    Set<String> getAllJsonValues(JSONObject jsonObject, JSONObject jsonTemplate, Set<String> allKeys);

    Boolean checkJsonArrays(JSONObject jsonObject);

    Boolean checkRightArray(Set<String> values);

    Set<String> getRightArrayValueSet(JSONArray array);

    /**
     * Returns nested lists of maps; keys is a raw List.
     */
    List<List<Map>> getAllJsonKeysToList(JSONObject jsonObject, String checkPath, List keys, List<ZdyjkZdxxDO> zdxxList);

    List<Map> getJsonKeysToList(JSONObject jsonObject, String checkPath, List<ZdyjkZdxxDO> zdxxList, List keys);

}
