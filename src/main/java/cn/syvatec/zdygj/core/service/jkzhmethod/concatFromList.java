/*
 * Joins one field from every element of JSON array text into a single separated string; run
 * requires exactly three String arguments, and getString parses the text and joins the values.
 */
package cn.syvatec.zdygj.core.service.jkzhmethod;

import cn.syvatec.zdygj.core.ex.AppException;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class concatFromList implements AbstractFunction {
    @Override
    public <T> Object run(List<T> objects) {
        if (!CollectionUtils.isEmpty(objects) && objects.size() == 3) {
            return getString((String) objects.get(0), (String) objects.get(1), (String) objects.get(2));
        } else {
            throw new AppException("参数个数不对！");
        }
    }

    @Override
    public String description() {
        return "将List类型数据中的特定字段进行拼接";
    }

    @Override
    public String sample() {
        return "concatFromList(jsonArray,constant.key,constant.separator)";
    }

    private String getString(String jsonString,String key,String separator){
        JSONArray jsonArray = JSONArray.parseArray(jsonString);

        StringBuilder result=new StringBuilder();
        if(CollectionUtils.isNotEmpty(jsonArray)){
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject json=jsonArray.getJSONObject(i);
                // A blank or missing field still adds its separator, so the values a, blank, b
                // with "," give "a,,b" and each element keeps its position.
                result.append(StringUtils.isNotBlank(json.getString(key))?json.getString(key):"").append(separator);
            }
        }
        // Without this check, an empty array would make the substring end fall below zero by the
        // separator's length.
        if (result.length() == 0) {
            return "";
        }
        // Drops the last separator. With separator "," and values a, b, the builder holds "a,b,"
        // and "a,b" is returned. An empty array gives "".
        return result.substring(0,result.length()-String.valueOf(separator).length());
    }
}
