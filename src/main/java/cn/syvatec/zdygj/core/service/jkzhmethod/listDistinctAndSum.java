/*
 * Removes duplicates from JSON array text and writes the remaining count into each element.
 * convertData parses the array and walks it once, dropping any element whose value at the distinct
 * path was already seen. It then writes the final size at the total path of every remaining
 * element. Paths are @-separated lists of keys: getStringFromJsonObject follows them to read, with
 * name[i] segments picking an array element, and addTotalValue follows them to write.
 */
package cn.syvatec.zdygj.core.service.jkzhmethod;

import cn.syvatec.zdygj.core.ex.AppException;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class listDistinctAndSum implements AbstractFunction {
    @Override
    public <T> Object run(List<T> objects) {
        // Takes four String arguments in order: the array text, the distinct path, the total path
        // and the removeDistinctKey flag.
        if (!CollectionUtils.isEmpty(objects) && objects.size() == 4) {
            return convertData((String) objects.get(0), (String) objects.get(1), (String) objects.get(2), (String) objects.get(3));
        } else {
            throw new AppException("参数个数不对！");
        }
    }

    public JSONArray convertData(String jsonString, String distinctName, String totalName, String removeDistinctKey) {

        System.out.println("args[0]<jsonString>: "+jsonString);
        System.out.println("args[1]<distinctName>: "+distinctName);
        System.out.println("args[2]<totalName>: "+totalName);
        System.out.println("args[3]<removeDistinctKey>: "+removeDistinctKey);

        //空值检测
        if (StringUtils.isBlank(distinctName)) {
            throw new AppException("去重列名称为空");
        }
        if (StringUtils.isBlank(totalName)) {
            throw new AppException("总数列名称为空");
        }
        if (StringUtils.isBlank(jsonString)) {
            return new JSONArray();
        }
        JSONArray jsonArray = JSONArray.parseArray(jsonString);
        if (jsonArray.isEmpty()) {
            return new JSONArray();
        }

        // Boolean.valueOf accepts "true" in any letter case; any other text leaves the flag false.
        boolean removed = StringUtils.isBlank(removeDistinctKey) ? false : Boolean.valueOf(removeDistinctKey);

        //去重
        List<String> pathArray = Arrays.asList(distinctName.split("@"));
        List<String> compareList=new ArrayList<>(jsonArray.size());
        Iterator iterator = jsonArray.iterator();
        while (iterator.hasNext()) {
            JSONObject destObj = (JSONObject) iterator.next();
            String distinctValue = getStringFromJsonObject(destObj, pathArray, removed);
            // The first element with a given value is kept and later ones are removed through the
            // iterator. A missing value reads as null and is matched like any other value, so only
            // the first element lacking the field remains.
            if(compareList.contains(distinctValue)){
                iterator.remove();
            }else{
                compareList.add(distinctValue);
            }
        }

        //添加总数
        int total=jsonArray.size();
        List<String> totalPathArray = Arrays.asList(totalName.split("@"));
        Iterator totalIterator = jsonArray.iterator();
        while (totalIterator.hasNext()) {
            addTotalValue((JSONObject) totalIterator.next(), totalPathArray, total);
        }
        System.out.println("return: "+jsonArray.toJSONString());
        return jsonArray;
    }

    public void addTotalValue(JSONObject sourceObject, List<String> pathArray, int total) {
        List<String> array = new ArrayList(pathArray);
        if (sourceObject != null) {
            // At the last segment the count is put; otherwise the method descends one level, and a
            // missing intermediate object makes the next call do nothing because sourceObject is
            // null.
            if (pathArray.size() <= 1) {
                sourceObject.put(array.get(0), total);
            } else {
                JSONObject object = sourceObject.getJSONObject(array.get(0));
                array.remove(0);
                addTotalValue(object, array, total);
            }
        }
    }

    public String getStringFromJsonObject(JSONObject sourceObject, List<String> pathArray, boolean removed) {
        List<String> array = new ArrayList<>(pathArray);
        JSONObject object;
        if (sourceObject != null) {
            object=new JSONObject(sourceObject);
        }else{
            object=new JSONObject();
        }

        // With a single segment, the value is read as a string; when removed is true, that key is
        // then removed from the object that was read.
        if (pathArray.size() <= 1) {
            String value = object.getString(array.get(0));
            if (removed) {
                object.remove(array.get(0));
            }
            return value;
        } else {
            //获取数组下标
            String regex = "\\[([0-9]+)\\]";
            //构造匹配器
            Pattern comp = Pattern.compile(regex);
            Matcher matcher = comp.matcher(array.get(0));
            String data = "";
            String match = "";
            // Only the last [n] group in the segment is kept, so for "items[1]" the match is
            // "[1]", the index is 1 and the array key becomes "items".
            while (matcher.find()) {
                match = matcher.group(0);
                data = matcher.group(1);
            }
            if (StringUtils.isNotBlank(data)) {
                // A missing array or an index past its end gives an empty object, so the final
                // read yields null instead of failing.
                if (CollectionUtils.isNotEmpty(object.getJSONArray(array.get(0).replace(match, ""))) && object.getJSONArray(array.get(0).replace(match, "")).size() > Integer.parseInt(data)) {
                    object = object.getJSONArray(array.get(0).replace(match, "")).getJSONObject(Integer.parseInt(data));
                } else {
                    object = new JSONObject();
                }
            } else {
                //并非数组
                object = object.getJSONObject(array.get(0));
            }
            array.remove(0);
            return getStringFromJsonObject(object, array, removed);
        }
    }

    @Override
    public String description() {
        return "将List类型数据,进行去重和添加总数处理，distinctName（去重的参数名称）, totalName(jsonObject添加总数的key), ";
    }

    @Override
    public String sample() {
        return "listDistinctAndSum(jsonArray, distinctName, totalName, removeDistinctKey)";
    }
}
