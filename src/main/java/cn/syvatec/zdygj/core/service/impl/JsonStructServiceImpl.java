/*
 * Maps one JSON object onto another shape using a template whose leaf values are source paths,
 * "constant." literals, "${...}" properties or nested function calls, and validates and lists such
 * templates. convertJsonToJson walks the template recursively and reads leaves with the path
 * getters. It runs calls through functions named in the delegate's map. For an array template it
 * finds the source array from one scalar path, strips that prefix with removeValuePath and
 * recurses per element. checkJsons compares the paths a template reads (getAllJsonValues) with the
 * source's key paths (getAllJsonKeys), and checkJsonArrays requires one parent per array template.
 * getAllJsonKeysToList flattens a sample into grouped row maps.
 */
package cn.syvatec.zdygj.core.service.impl;

import cn.syvatec.zdygj.core.ex.AppException;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkZdxxDO;
import cn.syvatec.zdygj.core.service.JsonStructService;
import cn.syvatec.zdygj.core.service.jkzhmethod.AbstractFunction;
import cn.syvatec.zdygj.core.service.jkzhmethod.GetMethodDelegate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class JsonStructServiceImpl implements JsonStructService {
    private static final Logger logger = LoggerFactory.getLogger(JsonStructServiceImpl.class);

    /**
     * Supplies the map of named functions that getFunction searches; a call whose name is missing
     * from it makes convertJsonToJson blank the expression.
     */
    @Autowired
    private GetMethodDelegate getMethodDelegate;
    /**
     * Source of the values substituted for "${name}" placeholders; a missing or blank property is
     * replaced by an empty string.
     */
    @Autowired
    private Environment env;

    /**
     * Group 1 is the property name inside "${...}". The ".+?" is lazy, so each of several
     * placeholders in one string is matched on its own.
     */
    private static final String PARAMETER = "\\$\\{(\\w.+?)\\}";

    /**
     * Builds one output entry per template entry, classifying each template value by parsing its
     * text with org.json, so arrays, objects and everything else take different branches.
     * destObject may be passed in to be filled; nested calls pass null, so each nested object and
     * each array element gets a fresh JSONObject. Example: template
     * {"id":"user.id","tag":"constant.vip"} over source {"user":{"id":7}} gives
     * {"id":7,"tag":"vip"}.
     */
    @Override
    public JSONObject convertJsonToJson(String destJson, JSONObject sourceObject, JSONObject destObject) {
        if (destObject == null) {
            destObject = new JSONObject();
        }
        JSONObject destJsonObj = JSONObject.parseObject(destJson);
        Iterator destIter = destJsonObj.entrySet().iterator();
        while (destIter.hasNext()) {
            Map.Entry entry = (Map.Entry) destIter.next();
            Object json = "";
            // A blank value is never tokenized; json stays the empty string, so the value falls to
            // the scalar branch and is looked up as a one-segment path.
            if (StringUtils.isNotBlank(entry.getValue().toString()))
                json = new JSONTokener(entry.getValue().toString()).nextValue();
            // Array template: only element 0 is used, as the pattern for every output element.
            if (json instanceof JSONArray) {
                com.alibaba.fastjson.JSONArray destJsonArray = com.alibaba.fastjson.JSONArray.parseArray(entry.getValue().toString());
                JSONObject destObj = destJsonArray.getJSONObject(0);
                // Finds the first scalar child of the pattern; its value, e.g. "order.items.name",
                // names both the source array (all segments but the last) and the prefix to strip.
                Iterator destJsonIter = destObj.entrySet().iterator();
                String destString = "";
                while (destJsonIter.hasNext()) {
                    Map.Entry childEntry = (Map.Entry) destJsonIter.next();
                    Object childJson = new JSONTokener(childEntry.getValue().toString()).nextValue();
                    if (childJson instanceof org.json.JSONObject || childJson instanceof JSONArray) {
                        continue;
                    } else {
                        destString = childEntry.getValue().toString();
                        break;
                    }
                }
                if (StringUtils.isNotBlank(destString)) {
                    com.alibaba.fastjson.JSONArray destArray = new com.alibaba.fastjson.JSONArray();
                    // For "order.items.name" getArrayFromJsonObject descends into order and
                    // returns its items array; when that array is missing or empty, destArray
                    // stays empty but the key is still written.
                    com.alibaba.fastjson.JSONArray sourceArray = getArrayFromJsonObject(sourceObject, new ArrayList<>(Arrays.asList(destString.split("\\."))));
                    if (sourceArray != null && sourceArray.size() > 0) {
                        for (int i = 0; i < sourceArray.size(); i++) {
                            JSONObject sourceElement = sourceArray.getJSONObject(i);
                            // Strips the prefix up to and including the last dot (here
                            // "order.items.") from every scalar in the pattern, so recursing with
                            // one array element as the source resolves the path as plain "name".
                            // For a path without a dot the prefix is empty and nothing is
                            // stripped. destObj itself is left as is, because removeValuePath
                            // returns a new object.
                            JSONObject newDestObj = removeValuePath(destString.substring(0, destString.lastIndexOf(".") + 1), destObj);
                            JSONObject childJsonObj = convertJsonToJson(JSONObject.toJSONString(newDestObj), sourceElement, null);
                            destArray.add(childJsonObj);
                        }
                    }
                    destObject.put(entry.getKey().toString(), destArray);
                } else {
                    // No scalar child in the pattern: the array path is taken from whichever leaf
                    // key path of the whole source the set's iterator yields first, containers
                    // excluded since withObject is false; with an empty set destString stays "".
                    Set destSet = getAllJsonKeys(sourceObject, "", new HashSet<>(), false);
                    if (CollectionUtils.isNotEmpty(destSet)) {
                        destString = destSet.iterator().next().toString();
                    }
                    com.alibaba.fastjson.JSONArray destArray = new com.alibaba.fastjson.JSONArray();
                    com.alibaba.fastjson.JSONArray sourceArray = getArrayFromJsonObject(sourceObject, new ArrayList<>(Arrays.asList(destString.split("\\."))));
                    if (sourceArray != null && sourceArray.size() > 0) {
                        for (int i = 0; i < sourceArray.size(); i++) {
                            JSONObject sourceElement = sourceArray.getJSONObject(i);
                            JSONObject newDestObj = removeValuePath(destString.substring(0, destString.lastIndexOf(".") + 1), destObj);
                            JSONObject childJsonObj = convertJsonToJson(JSONObject.toJSONString(newDestObj), sourceElement, null);
                            destArray.add(childJsonObj);
                        }
                    }
                    destObject.put(entry.getKey().toString(), destArray);
                }
            } else if (json instanceof org.json.JSONObject) {
                // Object template: recurse against the same source, so nested template paths stay
                // rooted at the current source object rather than at the nested key.
                JSONObject childJsonObj = convertJsonToJson(entry.getValue().toString(), sourceObject, null);
                logger.info("set key:" + entry.getKey().toString() + " value:" + JSONObject.toJSONString(childJsonObj));
                destObject.put(entry.getKey().toString(), childJsonObj);
            } else {
                // Function expression such as "f(g(a.b),c)"; a value starting with "(" is not
                // treated as one since the index must be above 0. g(a.b) runs first, the text
                // becomes "f(constant.R,c)" with R its result, then f runs and its result ends the
                // loop.
                if (entry.getValue().toString().indexOf("(") > 0) {
                    String entryvalue = entry.getValue().toString();
                    Object resultObject = null;
                    while (entryvalue.indexOf("(") > 0) {
                        // The parameters, the argument list text and the name are each taken from
                        // the last argument list with no "(" inside, e.g. "a.b", "(a.b)" and "g"
                        // for "f(g(a.b),c)".
                        List<String> paramList = getParamFromString(entryvalue);
                        String paramString = getParamString(entryvalue);
                        String methodName = getMethodName(entryvalue);
                        if (StringUtils.isNotBlank(methodName)) {
                            AbstractFunction function = getFunction(methodName);
                            List param = new ArrayList();
                            if (CollectionUtils.isNotEmpty(paramList)) {
                                for (String paramStr : paramList) {
                                    List<String> pathArray = new ArrayList<>(Arrays.asList(paramStr.split("\\.")));
                                    // Parameter forms: "constant.x" passes x as a literal, only
                                    // with exactly two segments; text containing "${" passes the
                                    // string with properties substituted; anything else is read
                                    // from sourceObject as a string, with objects and arrays as
                                    // JSON text.
                                    if (pathArray.size() == 2 && StringUtils.equals(pathArray.get(0), "constant"))
                                        param.add(pathArray.get(1));
                                    else if (paramStr.indexOf("${") >= 0) {
                                        String resultString = "";
                                        Pattern pattern = Pattern.compile(PARAMETER);
                                        Matcher matcher = pattern.matcher(paramStr);
                                        while (matcher.find()) {
                                            // Each match replaces into the running result, e.g.
                                            // "${host}/api" with host=h gives "h/api"; a missing
                                            // or blank property becomes "".
                                            resultString = (resultString.isEmpty() ? paramStr : resultString).replace(matcher.group(0), StringUtils.isNotBlank(env.getProperty(matcher.group(1))) ? env.getProperty(matcher.group(1)) : "");
                                        }
                                        param.add(resultString);
                                    } else {
                                        param.add(getStringFromJsonObject(sourceObject, pathArray));
                                    }
                                }
                            }
                            if (function != null) {
                                // The outermost call's result object is stored unchanged in
                                // resultObject, keeping its type, while inner results are spliced
                                // back into the text through toString.
                                Object result = function.run(param);
                                if (result instanceof String) {
                                    // If the text without this call's argument list still has "("
                                    // after index 0, an outer call remains, so this call is
                                    // replaced by a "constant." literal that the outer call reads
                                    // as a parameter; otherwise this was the outermost call and
                                    // its result is final.
                                    if (entryvalue.replace(paramString, "").indexOf("(") > 0) {
                                        entryvalue = entryvalue.replace(methodName + paramString, "constant." + result);
                                    } else {
                                        entryvalue = (String) result;
                                        resultObject = result;
                                    }
                                } else {
                                    if (entryvalue.replace(paramString, "").indexOf("(") > 0) {
                                        entryvalue = entryvalue.replace(methodName + paramString, "constant." + result.toString());
                                    } else {
                                        entryvalue = result.toString();
                                        resultObject = result;
                                    }
                                }
                                System.out.println("method = " + methodName + "; param =" + paramList.toString());
                            } else {
                                // Unknown function: blanking entryvalue ends the loop, and the key
                                // receives whatever resultObject holds, null if no outermost call
                                // ran.
                                logger.info("未定义函数：" + methodName);
                                entryvalue = "";
                            }
                        } else {
                            // Text has "(" but no call syntax, so the loop stops and the key
                            // receives the current resultObject.
                            entryvalue = "";
                            break;
                        }
                    }
                    destObject.put(entry.getKey().toString(), resultObject);
                } else if (entry.getValue().toString().indexOf("${") >= 0) {
                    String resultString = "";
                    Pattern pattern = Pattern.compile(PARAMETER);
                    Matcher matcher = pattern.matcher(entry.getValue().toString());
                    while (matcher.find()) {
                        resultString = (resultString.isEmpty() ? entry.getValue().toString() : resultString).replace(matcher.group(0), (StringUtils.isNotBlank(env.getProperty(matcher.group(1))) ? env.getProperty(matcher.group(1)) : ""));
                    }
                    destObject.put(entry.getKey().toString(), resultString);
                } else {
                    // Plain path: "constant.x" writes the literal x, and further segments are
                    // ignored, so "constant.a.b" gives a; otherwise the value keeps its source
                    // type through getObjectFromJsonObject, e.g. "user.age" gives the number 30
                    // rather than "30".
                    List<String> pathArray = new ArrayList<>(Arrays.asList(entry.getValue().toString().split("\\.")));
                    if (StringUtils.equals(pathArray.get(0), "constant"))
                        destObject.put(entry.getKey().toString(), pathArray.get(1));
                    else
                        destObject.put(entry.getKey().toString(), getObjectFromJsonObject(sourceObject, pathArray));
                }

            }
        }
        return destObject;
    }

    /**
     * Walks all segments but the last two as object keys, then returns the array under the
     * second-to-last segment; the last segment, a field name, is ignored, and with one segment
     * that segment is the array key. E.g. ["a","b","c"] returns the array a.b. A missing object on
     * the way gives null, because the next call turns the null source into an empty object.
     */
    @Override
    public com.alibaba.fastjson.JSONArray getArrayFromJsonObject(JSONObject sourceObject, List<String> pathArray) {
        List<String> array = new ArrayList<>(pathArray);
        JSONObject object = sourceObject != null ? new JSONObject(sourceObject) : new JSONObject();
        if (pathArray.size() > 2) {
            object = object.getJSONObject(array.get(0));
            array.remove(0);
            return getArrayFromJsonObject(object, array);
        } else {
            return object.getJSONArray(array.get(0));
        }
    }

    /**
     * Resolves a dotted path to a string: each non-final segment descends one level, and the final
     * value is returned as is when it is a string or null, otherwise as JSON text, so the number 5
     * gives "5" and {"x":1} gives its JSON text. A missing intermediate key yields null, since the
     * next call starts from an empty object.
     */
    @Override
    public String getStringFromJsonObject(JSONObject sourceObject, List<String> pathArray) {
        List<String> array = new ArrayList<>(pathArray);
        JSONObject object;
        if (sourceObject != null)
            object = new JSONObject(sourceObject);
        else
            object = new JSONObject();
        // A non-final segment may carry an index such as "items[2]", which selects element 2 of
        // array items. If that array is missing or too short, descent continues into an empty object.
        // The final segment is looked up as a plain key.
        if (pathArray.size() > 1) {
            String regex = "\\[([0-9]+)\\]";
            Pattern comp = Pattern.compile(regex);
            Matcher matcher = comp.matcher(array.get(0));
            String data = "";
            String match = "";
            // Only the last "[n]" in a segment counts; e.g. "rows[0][1]" uses index 1 and removing
            // "[1]" leaves the key "rows[0]".
            while (matcher.find()) {
                match = matcher.group(0);
                data = matcher.group(1);
            }
            if (StringUtils.isNotBlank(data)) {
                // The index must be below the array size: for "items[2]" an array of 3 elements
                // gives element 2, while one of 2 elements gives an empty object.
                if (CollectionUtils.isNotEmpty(object.getJSONArray(array.get(0).replace(match, ""))) && object.getJSONArray(array.get(0).replace(match, "")).size() > Integer.parseInt(data)) {
                    object = object.getJSONArray(array.get(0).replace(match, "")).getJSONObject(Integer.parseInt(data));
                } else {
                    object = new JSONObject();
                }
            } else {
                // A segment without an index descends into the object under that key.
                object = object.getJSONObject(array.get(0));
            }
            array.remove(0);
            return getStringFromJsonObject(object, array);
        } else {
            if (object.get(array.get(0)) == null || object.get(array.get(0)) instanceof String)
                return object.getString(array.get(0));
            else
                return JSONObject.toJSONString(object.get(array.get(0)));
        }
    }

    /**
     * Same descent as getStringFromJsonObject, including "[n]" indexes in non-final segments, but
     * returns the final value with its own type, such as a number, boolean, JSONObject or
     * JSONArray, or null when any step is missing.
     */
    @Override
    public Object getObjectFromJsonObject(JSONObject sourceObject, List<String> pathArray) {
        List<String> array = new ArrayList<>(pathArray);
        JSONObject object;
        if (sourceObject != null)
            object = new JSONObject(sourceObject);
        else
            object = new JSONObject();
        if (pathArray.size() > 1) {
            String regex = "\\[([0-9]+)\\]";
            Pattern comp = Pattern.compile(regex);
            Matcher matcher = comp.matcher(array.get(0));
            String data = "";
            String match = "";
            while (matcher.find()) {
                match = matcher.group(0);
                data = matcher.group(1);
            }
            if (StringUtils.isNotBlank(data)) {
                if (CollectionUtils.isNotEmpty(object.getJSONArray(array.get(0).replace(match, ""))) && object.getJSONArray(array.get(0).replace(match, "")).size() > Integer.parseInt(data)) {
                    object = object.getJSONArray(array.get(0).replace(match, "")).getJSONObject(Integer.parseInt(data));
                } else {
                    object = new JSONObject();
                }
            } else {
                object = object.getJSONObject(array.get(0));
            }
            array.remove(0);
            return getObjectFromJsonObject(object, array);
        } else {
            return object.get(array.get(0));
        }
    }

    /**
     * Like getStringFromJsonObject but fans out over arrays: when a non-final segment holds an
     * array, every element is followed. E.g. {"a":[{"b":1},{"b":2}]} with path a.b gives
     * ["1","2"]; a missing final key adds one null. "[n]" indexes are not interpreted here.
     */
    @Override
    public List<String> getAllValuesFromJsonObject(JSONObject sourceObject, List<String> pathArray) {
        List<String> valueList = new ArrayList<>();
        List<String> array = new ArrayList<>(pathArray);
        JSONObject object = sourceObject != null ? new JSONObject(sourceObject) : new JSONObject();
        if (pathArray.size() > 1) {
            if (object.get(array.get(0)) instanceof com.alibaba.fastjson.JSONArray) {
                com.alibaba.fastjson.JSONArray objectArray = object.getJSONArray(array.get(0));
                // The first segment is removed once before the loop, so every element is walked
                // with the same remaining path.
                array.remove(0);
                for (int i = 0; i < objectArray.size(); i++) {
                    valueList.addAll(getAllValuesFromJsonObject(objectArray.getJSONObject(i), array));
                }
            } else {
                object = object.getJSONObject(array.get(0));
                array.remove(0);
                valueList.addAll(getAllValuesFromJsonObject(object, array));
            }
        } else {
            valueList.add(object.getString(array.get(0)));
        }
        return valueList;
    }

    /**
     * Returns a new template in which the first match of path is removed from every scalar value,
     * at any depth and in every array element; convertJsonToJson uses it to make array-element
     * paths relative. replaceFirst applies path as a regular expression, so its dots match any
     * character; "items." turns "items.name" into "name". Scalars come back as strings.
     */
    @Override
    public JSONObject removeValuePath(String path, JSONObject destObject) {
        JSONObject newDestObject = new JSONObject();
        Iterator destIter = destObject.entrySet().iterator();
        while (destIter.hasNext()) {
            Map.Entry entry = (Map.Entry) destIter.next();
            Object json = "";
            if (StringUtils.isNotBlank(entry.getValue().toString()))
                json = new JSONTokener(entry.getValue().toString()).nextValue();
            if (json instanceof JSONArray) {
                com.alibaba.fastjson.JSONArray destJsonArray = com.alibaba.fastjson.JSONArray.parseArray(entry.getValue().toString());
                com.alibaba.fastjson.JSONArray newDestJsonArray = new com.alibaba.fastjson.JSONArray();
                for (int i = 0; i < destJsonArray.size(); i++) {
                    JSONObject jsonObject = destJsonArray.getJSONObject(i);
                    newDestJsonArray.add(removeValuePath(path, jsonObject));
                }
                newDestObject.put(entry.getKey().toString(), newDestJsonArray);
            } else if (json instanceof org.json.JSONObject) {
                newDestObject.put(entry.getKey().toString(), removeValuePath(path, JSONObject.parseObject(entry.getValue().toString())));
            } else {
                newDestObject.put(entry.getKey().toString(), entry.getValue().toString().replaceFirst(path, ""));
            }
        }
        return newDestObject;
    }

    /**
     * Inverse of removeValuePath: prefixes path literally to every scalar value at any depth and
     * in every array element, e.g. "items." and "name" give "items.name"; non-string scalars come
     * back as strings.
     */
    @Override
    public JSONObject addValuePath(String path, JSONObject destObject) {
        JSONObject newDestObject = new JSONObject();
        Iterator destIter = destObject.entrySet().iterator();
        while (destIter.hasNext()) {
            Map.Entry entry = (Map.Entry) destIter.next();
            Object json = "";
            if (StringUtils.isNotBlank(entry.getValue().toString()))
                json = new JSONTokener(entry.getValue().toString()).nextValue();
            if (json instanceof JSONArray) {
                com.alibaba.fastjson.JSONArray destJsonArray = com.alibaba.fastjson.JSONArray.parseArray(entry.getValue().toString());
                com.alibaba.fastjson.JSONArray newDestJsonArray = new com.alibaba.fastjson.JSONArray();
                for (int i = 0; i < destJsonArray.size(); i++) {
                    JSONObject jsonObject = destJsonArray.getJSONObject(i);
                    newDestJsonArray.add(addValuePath(path, jsonObject));
                }
                newDestObject.put(entry.getKey().toString(), newDestJsonArray);
            } else if (json instanceof org.json.JSONObject) {
                newDestObject.put(entry.getKey().toString(), addValuePath(path, JSONObject.parseObject(entry.getValue().toString())));
            } else {
                newDestObject.put(entry.getKey().toString(), path + entry.getValue().toString());
            }
        }
        return newDestObject;
    }

    /**
     * Validates a template against a sample source: every source path the template reads must
     * appear among the source's key paths, containers included. An empty map means all were found;
     * otherwise "error" holds a message naming one missing path, since each miss overwrites the
     * previous one. Both inputs are parsed as JSON objects.
     */
    @Override
    public Map checkJsons(String source, String destination) {
        Map result = new HashMap();
        JSONObject sourceObject = JSONObject.parseObject(source);
        JSONObject destinationObject = JSONObject.parseObject(destination);
        Set<String> sourceSet = new HashSet<>();
        getAllJsonKeys(sourceObject, "", sourceSet, true);
        Set<String> destinationSet = new HashSet<>();
        // sourceObject is passed along but only destinationObject supplies the collected paths.
        getAllJsonValues(sourceObject, destinationObject, destinationSet);
        for (String destinationString : destinationSet) {
            if (!sourceSet.contains(destinationString)) {
                result.put("error", "无法找到对应" + destinationString + "的字段！");
            }
        }
        return result;
    }

    /**
     * Collects dotted key paths of jsonObject into keySet and returns that same set; nested
     * objects and the first element of an object array extend the prefix, e.g.
     * {"a":{"b":1},"l":[{"c":2}]} gives a.b and l.c, plus a and l when withObject is true. Null,
     * blank, "[]" and "{}" values are leaves.
     */
    @Override
    public Set<String> getAllJsonKeys(JSONObject jsonObject, String baseString, Set<String> keySet, Boolean withObject) {
        if (StringUtils.isBlank(baseString))
            baseString = "";
        Iterator sourceIter = jsonObject.entrySet().iterator();
        while (sourceIter.hasNext()) {
            Map.Entry entry = (Map.Entry) sourceIter.next();
            // Adds the separating dot once; later entries of the same object see it already
            // present.
            if (StringUtils.isNotBlank(baseString) && baseString.length() != baseString.lastIndexOf(".") + 1)
                baseString += ".";
            if (entry.getValue() == null || StringUtils.isBlank(entry.getValue().toString()) || StringUtils.equals(entry.getValue().toString(), "[]") || StringUtils.equals(entry.getValue().toString(), "{}")) {
                keySet.add(baseString + entry.getKey());
            } else {
                Object json = "";
                StringBuilder jsonStringBuilder = new StringBuilder();
                // Values are re-serialized, so strings arrive quoted: for "abc" the opening quote
                // is skipped below, the rest parses as plain text, and the key becomes a leaf.
                JSONTokener jsonTokener = new JSONTokener(JSON.toJSONString(entry.getValue(), SerializerFeature.WriteMapNullValue));
                Boolean flag = false;
                // skip leading special characters, keep everything from the first regular character on
                for (char c = jsonTokener.nextClean(); c != 0; c = jsonTokener.nextClean()) {
                    if (",:]}/\\\";=#".indexOf(c) < 0 || flag) {
                        jsonStringBuilder.append(c);
                        flag = true;
                    }
                }
                // E.g. the one-character string ";" serializes to quote, semicolon, quote, all of
                // which are skipped, leaving nothing.
                if (StringUtils.isBlank(jsonStringBuilder))
                    throw new AppException("value值不能完全由特殊字符组成");
                json = new JSONTokener(jsonStringBuilder.toString()).nextValue();
                if (json instanceof org.json.JSONObject) {
                    JSONObject destJsonObject = JSONObject.parseObject(JSON.toJSONString(entry.getValue(), SerializerFeature.WriteMapNullValue));
                    // Recording the container's own path lets checkJsons accept a template value
                    // that names a whole object or array, e.g. "user".
                    if (withObject)
                        keySet.add(baseString + entry.getKey());
                    getAllJsonKeys(destJsonObject, baseString + entry.getKey(), keySet, withObject);
                } else if (json instanceof JSONArray && ((JSONArray) json).opt(0) instanceof org.json.JSONObject) {
                    // Only the first element's keys are collected, and that element is read as an
                    // object. An array of plain values is a leaf key.
                    com.alibaba.fastjson.JSONArray destJsonArray = com.alibaba.fastjson.JSONArray.parseArray(JSON.toJSONString(entry.getValue(), SerializerFeature.WriteMapNullValue));
                    JSONObject destObject = destJsonArray.getJSONObject(0);
                    if (withObject)
                        keySet.add(baseString + entry.getKey());
                    getAllJsonKeys(destObject, baseString + entry.getKey(), keySet, withObject);
                } else {
                    keySet.add(baseString + entry.getKey());
                }
            }

        }
        return keySet;
    }

    /**
     * Collects the source paths a template reads into destinationSet and returns it: scalar values
     * count as paths unless they contain "constant." or "${", array templates contribute their
     * first element only, and "[n]" indexes are removed so "items[0].name" is recorded as
     * "items.name" to match getAllJsonKeys.
     */
    @Override
    public Set<String> getAllJsonValues(JSONObject sourceObject, JSONObject jsonObject, Set<String> destinationSet) {
        Iterator sourceIter = jsonObject.entrySet().iterator();
        String regex = "\\[([0-9]+)\\]";
        Pattern comp = Pattern.compile(regex);
        while (sourceIter.hasNext()) {
            Map.Entry entry = (Map.Entry) sourceIter.next();
            Object json = "";
            // A blank value falls through to the scalar branch and is recorded as the empty path.
            if (StringUtils.isNotBlank(entry.getValue().toString()))
                json = new JSONTokener(entry.getValue().toString()).nextValue();
            if (json instanceof org.json.JSONObject) {
                JSONObject destJsonObject = JSONObject.parseObject(entry.getValue().toString());
                getAllJsonValues(sourceObject, destJsonObject, destinationSet);
            } else if (json instanceof JSONArray) {
                com.alibaba.fastjson.JSONArray destJsonArray = com.alibaba.fastjson.JSONArray.parseArray(entry.getValue().toString());
                JSONObject destObject = destJsonArray.getJSONObject(0);
                getAllJsonValues(sourceObject, destObject, destinationSet);
            } else {
                // Function expressions are unwound as in convertJsonToJson but nothing runs: each
                // parameter that is a path is recorded, then the call is replaced by "constant.00"
                // so the enclosing call's parameters can be parsed. E.g. "f(g(a.b),c)" records
                // a.b, then c.
                if (entry.getValue().toString().indexOf("(") > 0) {
                    String entryvalue = entry.getValue().toString();
                    while (entryvalue.indexOf("(") > 0) {
                        List<String> paramList = getParamFromString(entryvalue);
                        String paramString = getParamString(entryvalue);
                        String methodName = getMethodName(entryvalue);
                        if (StringUtils.isNotBlank(methodName)) {
                            if (CollectionUtils.isNotEmpty(paramList)) {
                                for (String paramStr : paramList) {
                                    if (paramStr.indexOf("constant.") < 0 && paramStr.indexOf("${") < 0) {
                                        String destinationString = paramStr;
                                        Matcher matcher = comp.matcher(destinationString);
                                        while (matcher.find()) {
                                            destinationString = destinationString.replace(matcher.group(0), "");
                                        }
                                        destinationSet.add(destinationString);
                                    }
                                }
                            }
                            if (entryvalue.replace(paramString, "").indexOf("(") > 0) {
                                entryvalue = entryvalue.replace(methodName + paramString, "constant.00");
                                System.out.println("method = " + methodName + "; param =" + paramList.toString());
                            } else {
                                // Outermost call reached; its parameters are already recorded.
                                break;
                            }
                        } else {
                            // Text has "(" but no call syntax; blanking entryvalue ends the loop
                            // with nothing more recorded.
                            entryvalue = "";
                        }
                    }
                } else {
                    // Literals and environment properties are not source paths.
                    if (entry.getValue().toString().indexOf("constant.") < 0 && entry.getValue().toString().indexOf("${") < 0) {
                        String destinationString = entry.getValue().toString();
                        Matcher matcher = comp.matcher(destinationString);
                        while (matcher.find()) {
                            destinationString = destinationString.replace(matcher.group(0), "");
                        }
                        destinationSet.add(destinationString);
                    }
                }
            }
        }
        return destinationSet;
    }

    /**
     * Returns false as soon as one array template, at any object depth, has first-element scalar
     * paths with differing parents. convertJsonToJson takes the source array from one scalar path
     * and strips its prefix from all of them, so a path with another parent would not become
     * relative. Arrays nested inside array elements are not visited; an object without arrays
     * gives true.
     */
    @Override
    public Boolean checkJsonArrays(JSONObject destinationObject) {
        Boolean result = true;
        Iterator destIter = destinationObject.entrySet().iterator();
        while (destIter.hasNext()) {
            Map.Entry entry = (Map.Entry) destIter.next();
            Object json = "";
            if (StringUtils.isNotBlank(entry.getValue().toString()))
                json = new JSONTokener(entry.getValue().toString()).nextValue();
            if (json instanceof JSONArray) {
                com.alibaba.fastjson.JSONArray destJsonArray = com.alibaba.fastjson.JSONArray.parseArray(entry.getValue().toString());
                Set<String> destValueSet = getRightArrayValueSet(destJsonArray);
                // result is overwritten per entry, but the break below stops at the first false,
                // so a later true cannot replace it.
                result = checkRightArray(destValueSet);
            } else if (json instanceof org.json.JSONObject) {
                result = checkJsonArrays(JSONObject.parseObject(entry.getValue().toString()));
            }
            if (!result) {
                break;
            }
        }
        return result;
    }

    /**
     * True when every value has the same text before its last dot, e.g.
     * {"items.name","items.code"} passes and {"items.name","other.code"} fails; the reference
     * parent comes from whichever element toArray puts first, which is enough since all must
     * agree.
     */
    @Override
    public Boolean checkRightArray(Set<String> destSet) {
        Boolean result = true;
        // An element without scalar paths has no parent to compare. Every value must contain ".",
        // otherwise substring throws.
        if (destSet.isEmpty()) {
            return result;
        }
        String baseString = ((String) destSet.toArray()[0]).substring(0, ((String) destSet.toArray()[0]).lastIndexOf("."));
        for (String destString : destSet) {
            String destBaseString = destString.substring(0, destString.lastIndexOf("."));
            if (!StringUtils.equals(baseString, destBaseString)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the values of element 0's direct scalar entries, skipping nested objects and arrays;
     * equal values collapse into one, and a blank value is kept as is.
     */
    @Override
    public Set<String> getRightArrayValueSet(com.alibaba.fastjson.JSONArray jsonArray) {
        Set<String> jsonSet = new HashSet<>();
        JSONObject jsonObject = jsonArray.getJSONObject(0);
        Iterator sourceIter = jsonObject.entrySet().iterator();
        while (sourceIter.hasNext()) {
            Map.Entry entry = (Map.Entry) sourceIter.next();
            Object json = "";
            if (StringUtils.isNotBlank(entry.getValue().toString()))
                json = new JSONTokener(entry.getValue().toString()).nextValue();
            if (json instanceof org.json.JSONObject || json instanceof JSONArray) {
                continue;
            } else {
                jsonSet.add(entry.getValue().toString());
            }
        }
        return jsonSet;
    }

    /**
     * Flattens jsonObject into keyList, a list of groups, each a list of row maps with "type", a
     * counter "xh" from 1, "zdid" (the key) and "fullid" (the dotted path). A group of "head" rows
     * is appended first; nested objects and object arrays add their groups through
     * getJsonKeysToList, and the top-level group comes last. Rows whose fullid equals a record's
     * zdid also get "bz", "sfbt" ("M" when the record has "1") and "zdm", with a single space for
     * blanks.
     */
    @Override
    public List<List<Map>> getAllJsonKeysToList(JSONObject jsonObject, String baseString, List keyList, List<ZdyjkZdxxDO> zdyjkZdxxDOList) {
        if (StringUtils.isBlank(baseString))
            baseString = "";
        if (keyList == null)
            keyList = new ArrayList();
        if (CollectionUtils.isNotEmpty(zdyjkZdxxDOList)) {
            int xh = 1;
            List<Map> keyMapList = new ArrayList<>();
            for (ZdyjkZdxxDO zdyjkZdxxDO : zdyjkZdxxDOList) {
                // Head rows come only from the records, use zddm for both zdid and fullid, and
                // always carry bz, sfbt and zdm.
                if (StringUtils.equals(zdyjkZdxxDO.getSign(), "head")) {
                    Map map = new HashMap();
                    map.put("type", "String");
                    map.put("xh", xh);
                    xh++;
                    map.put("zdid", zdyjkZdxxDO.getZddm());
                    map.put("fullid", zdyjkZdxxDO.getZddm());
                    map.put("bz", StringUtils.isNotBlank(zdyjkZdxxDO.getBz()) ? zdyjkZdxxDO.getBz() : " ");
                    map.put("sfbt", StringUtils.equals(zdyjkZdxxDO.getSfbt(), "1") ? "M" : " ");
                    map.put("zdm", StringUtils.isNotBlank(zdyjkZdxxDO.getZdm()) ? zdyjkZdxxDO.getZdm() : " ");
                    keyMapList.add(map);
                }
            }
            if (CollectionUtils.isNotEmpty(keyMapList))
                keyList.add(keyMapList);
        }
        // Without a sample JSON only the head group, if any, is added.
        if (jsonObject == null)
            return keyList;
        int xh = 1;
        List<Map> keyMapList = new ArrayList<>();
        Iterator sourceIter = jsonObject.entrySet().iterator();
        while (sourceIter.hasNext()) {
            Map.Entry entry = (Map.Entry) sourceIter.next();
            // A non-empty base not ending in "." gets "n." appended, so "req" becomes "reqn."; the
            // empty base stays empty, making top-level fullids equal to the keys.
            if (baseString.length() != baseString.lastIndexOf(".") + 1)
                baseString += "n.";
            // A null, [] or {} value becomes one row typed "String", "list" or "object".
            if (null == entry.getValue() || StringUtils.isBlank(JSON.toJSONString(entry.getValue(), SerializerFeature.WriteMapNullValue)) || StringUtils.equals(JSON.toJSONString(entry.getValue(), SerializerFeature.WriteMapNullValue), "[]") || StringUtils.equals(JSON.toJSONString(entry.getValue(), SerializerFeature.WriteMapNullValue), "{}")) {
                Map map = new HashMap();
                if (null != entry.getValue()) {
                    if (StringUtils.equals(JSON.toJSONString(entry.getValue(), SerializerFeature.WriteMapNullValue), "[]")) {
                        map.put("type", "list");
                    }
                    if (StringUtils.equals(JSON.toJSONString(entry.getValue(), SerializerFeature.WriteMapNullValue), "{}")) {
                        map.put("type", "object");
                    }
                } else {
                    map.put("type", "String");
                }
                map.put("xh", xh);
                xh++;
                map.put("zdid", entry.getKey());
                map.put("fullid", baseString + entry.getKey());
                keyMapList.add(map);
            } else {
                Object json = "";
                if (StringUtils.isNotBlank(JSON.toJSONString(entry.getValue(), SerializerFeature.WriteMapNullValue)))
                    json = new JSONTokener(JSON.toJSONString(entry.getValue(), SerializerFeature.WriteMapNullValue)).nextValue();
                // Nested object or array of objects: its fields form separate groups, deeper
                // levels added inside getJsonKeysToList, and an empty returned group is not added
                // here.
                if (json instanceof org.json.JSONObject) {
                    JSONObject destJsonObject = JSONObject.parseObject(JSON.toJSONString(entry.getValue(), SerializerFeature.WriteMapNullValue));
                    List mapList = getJsonKeysToList(destJsonObject, baseString + entry.getKey(), zdyjkZdxxDOList, keyList);
                    if (CollectionUtils.isNotEmpty(mapList))
                        keyList.add(mapList);
                } else if (json instanceof JSONArray && ((JSONArray) json).opt(0) instanceof org.json.JSONObject) {
                    com.alibaba.fastjson.JSONArray destJsonArray = com.alibaba.fastjson.JSONArray.parseArray(JSON.toJSONString(entry.getValue(), SerializerFeature.WriteMapNullValue));
                    JSONObject destObject = destJsonArray.getJSONObject(0);
                    List mapList = getJsonKeysToList(destObject, baseString + entry.getKey(), zdyjkZdxxDOList, keyList);
                    if (CollectionUtils.isNotEmpty(mapList))
                        keyList.add(mapList);
                } else {
                    // Any other value, including an array of plain values, is one "String" row.
                    Map map = new HashMap();
                    map.put("type", "String");
                    map.put("xh", xh);
                    xh++;
                    map.put("zdid", entry.getKey());
                    map.put("fullid", baseString + entry.getKey());
                    keyMapList.add(map);
                }
            }
        }
        // Records are matched by exact fullid, so each row is compared with every record; rows
        // without a match get no bz, sfbt or zdm.
        if (CollectionUtils.isNotEmpty(keyMapList)) {
            if (CollectionUtils.isNotEmpty(zdyjkZdxxDOList)) {
                for (Map keyMap : keyMapList) {
                    for (ZdyjkZdxxDO zdyjkZdxxDO : zdyjkZdxxDOList) {
                        if (StringUtils.equals(zdyjkZdxxDO.getZdid(), MapUtils.getString(keyMap, "fullid"))) {
                            keyMap.put("bz", StringUtils.isNotBlank(zdyjkZdxxDO.getBz()) ? zdyjkZdxxDO.getBz() : " ");
                            keyMap.put("sfbt", StringUtils.equals(zdyjkZdxxDO.getSfbt(), "1") ? "M" : " ");
                            keyMap.put("zdm", StringUtils.isNotBlank(zdyjkZdxxDO.getZdm()) ? zdyjkZdxxDO.getZdm() : " ");
                        }
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(keyMapList))
                keyList.add(keyMapList);
        }
        return keyList;
    }

    /**
     * Builds the row group for one nested level and, before it is returned, appends the groups of
     * its deeper objects to keyList, so a child group precedes its parent's. Unlike
     * getAllJsonKeysToList, the separator is a plain "." and each row's type follows the Java
     * value: Integer or Long gives "int", String "String", Boolean "Boolean", and anything else,
     * such as a decimal or null, "String".
     */
    @Override
    public List<Map> getJsonKeysToList(JSONObject jsonObject, String baseString, List<ZdyjkZdxxDO> zdyjkZdxxDOList, List keyList) {
        if (StringUtils.isBlank(baseString))
            baseString = "";
        int xh = 1;
        List<Map> keyMapList = new ArrayList<>();
        Iterator sourceIter = jsonObject.entrySet().iterator();
        while (sourceIter.hasNext()) {
            Map.Entry entry = (Map.Entry) sourceIter.next();
            if (baseString.length() != baseString.lastIndexOf(".") + 1)
                baseString += ".";
            // A value that serializes blank is set to the text "blank" through its entry before
            // typing.
            if (StringUtils.isBlank(JSON.toJSONString(entry.getValue(), SerializerFeature.WriteMapNullValue)))
                entry.setValue("blank");
            Object json = "";
            if (StringUtils.isNotBlank(JSON.toJSONString(entry.getValue(), SerializerFeature.WriteMapNullValue)))
                json = new JSONTokener(JSON.toJSONString(entry.getValue(), SerializerFeature.WriteMapNullValue)).nextValue();
            if (json instanceof org.json.JSONObject) {
                JSONObject destJsonObject = JSONObject.parseObject(JSON.toJSONString(entry.getValue(), SerializerFeature.WriteMapNullValue));
                List mapList = getJsonKeysToList(destJsonObject, baseString + entry.getKey(), zdyjkZdxxDOList, keyList);
                keyList.add(mapList);
            } else if (json instanceof JSONArray && (((JSONArray) json).length() == 0 || ((JSONArray) json).opt(0) instanceof org.json.JSONObject)) {
                com.alibaba.fastjson.JSONArray destJsonArray = com.alibaba.fastjson.JSONArray.parseArray(JSON.toJSONString(entry.getValue(), SerializerFeature.WriteMapNullValue));
                // An empty array produces neither a row nor a group; an array of plain values is a row.
                if (destJsonArray.size() > 0) {
                    JSONObject destObject = destJsonArray.getJSONObject(0);
                    List mapList = getJsonKeysToList(destObject, baseString + entry.getKey(), zdyjkZdxxDOList, keyList);
                    // Unlike the top level, a nested group is added even when it is empty.
                    keyList.add(mapList);
                }
            } else {
                json = entry.getValue();
                Map map = new HashMap();
                if (json instanceof Integer || json instanceof Long) {
                    map.put("type", "int");
                } else if (json instanceof String) {
                    map.put("type", "String");
                } else if (json instanceof Boolean) {
                    map.put("type", "Boolean");
                } else {
                    map.put("type", "String");
                }
                map.put("xh", xh);
                xh++;
                map.put("zdid", entry.getKey());
                map.put("fullid", baseString + entry.getKey());
                keyMapList.add(map);
            }
        }
        // Same record merge as getAllJsonKeysToList: exact fullid match, a single space for blank
        // bz or zdm.
        if (CollectionUtils.isNotEmpty(keyMapList) && CollectionUtils.isNotEmpty(zdyjkZdxxDOList)) {
            for (Map keyMap : keyMapList) {
                for (ZdyjkZdxxDO zdyjkZdxxDO : zdyjkZdxxDOList) {
                    if (StringUtils.equals(zdyjkZdxxDO.getZdid(), MapUtils.getString(keyMap, "fullid"))) {
                        keyMap.put("bz", StringUtils.isNotBlank(zdyjkZdxxDO.getBz()) ? zdyjkZdxxDO.getBz() : " ");
                        keyMap.put("sfbt", StringUtils.equals(zdyjkZdxxDO.getSfbt(), "1") ? "M" : " ");
                        keyMap.put("zdm", StringUtils.isNotBlank(zdyjkZdxxDO.getZdm()) ? zdyjkZdxxDO.getZdm() : " ");
                    }
                }
            }
        }
        return keyMapList;
    }


    /**
     * Returns the name of the last call in the text whose argument list has no parentheses inside,
     * e.g. "f(g(a),h(b))" gives "h"; the name must start with a letter or underscore and touch the
     * "(". No match gives "".
     */
    private String getMethodName(String dataString) {
        String regex = "([_a-zA-Z]+[_a-zA-Z0-9]*)([(]([^()]*)[)])";
        Pattern comp = Pattern.compile(regex);
        Matcher matcher = comp.matcher(dataString);
        String data = "";
        while (matcher.find()) {
            data = matcher.group(1);
        }
        return data;
    }

    /**
     * Takes the last argument list with no "(" inside, e.g. "(b)" in "f(g(a),h(b))", strips spaces
     * and parentheses and splits on commas; "f()" gives a single empty string, as does text with
     * no match.
     */
    private List<String> getParamFromString(String dataString) {
        String regex = "\\((:?.(?!\\())*?\\)";
        Pattern comp = Pattern.compile(regex);
        Matcher matcher = comp.matcher(dataString);
        String data = "";
        while (matcher.find()) {
            data = matcher.group(0).replace(" ", "").replace("(", "").replace(")", "");
        }
        return Arrays.asList(data.split(","));
    }

    /**
     * Returns that same argument list with parentheses and spaces intact, so callers can replace
     * methodName plus this text in the original expression.
     */
    private String getParamString(String dataString) {
        String regex = "\\((:?.(?!\\())*?\\)";
        Pattern comp = Pattern.compile(regex);
        Matcher matcher = comp.matcher(dataString);
        String data = "";
        while (matcher.find()) {
            data = matcher.group(0);
        }
        return data;
    }

    /**
     * Fetches the delegate's map on each call and returns null when the name is absent or mapped
     * to null.
     */
    private AbstractFunction getFunction(String methodname) {
        Map<String, AbstractFunction> functionMap = getMethodDelegate.getMap();
        return MapUtils.getObject(functionMap, methodname) == null ? null : functionMap.get(methodname);
    }

}
