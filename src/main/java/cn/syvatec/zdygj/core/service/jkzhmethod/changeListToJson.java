/*
 * Turns JSON array text into one object that maps each element's key field to its value field.
 */
package cn.syvatec.zdygj.core.service.jkzhmethod;

import cn.syvatec.zdygj.core.ex.AppException;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
public class changeListToJson implements AbstractFunction {
    @Override
    public <T> Object run(List<T> objects) {
        // Takes exactly three String arguments: the array text, the name of the key field and the
        // name of the value field.
        if (!CollectionUtils.isEmpty(objects) && objects.size() == 3) {
            return getJson((String) objects.get(0), (String) objects.get(1), (String) objects.get(2));
        } else {
            throw new AppException("参数个数不对！");
        }
    }

    @Override
    public String description() {
        return "将List类型数据,根据key、value转换为对应object";
    }

    @Override
    public String sample() {
        return "changeListToJson(jsonArray,constant.key,constant.value)";
    }

    private JSONObject getJson(String jsonString,String key,String value){
        JSONArray jsonArray = JSONArray.parseArray(jsonString);

        JSONObject jsonObject=new JSONObject();
        // Example: [{"k":"a","v":"1"},{"k":"b","v":"2"}] with key k and value v gives
        // {"a":"1","b":"2"}. A repeated key keeps the later element's value, and an empty array
        // gives {}.
        if(CollectionUtils.isNotEmpty(jsonArray)){
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject json=jsonArray.getJSONObject(i);
                jsonObject.put(json.getString(key),json.getString(value));
            }
        }

        return jsonObject;
    }
}
