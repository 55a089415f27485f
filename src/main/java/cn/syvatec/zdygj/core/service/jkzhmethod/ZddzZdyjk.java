/*
 * Translates a code into its counterpart through the dictionary cache: run takes the value and a
 * dictionary type, and zddz asks BdcZdCache for the OUTDM field of the ZDYJK_DZB row whose ZDLX
 * and INDM match.
 */
package cn.syvatec.zdygj.core.service.jkzhmethod;

import cn.syvatec.zdygj.core.cache.BdcZdCache;
import cn.syvatec.zdygj.core.ex.AppException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZddzZdyjk implements AbstractFunction {

    @Autowired
    private BdcZdCache bdcZdCache;

    /**
     * 自带字典对照
     *
     * @param objects 需要对照的字段 对照类型
     * @param <T>
     * @return
     */
    @Override
    public <T> Object run(List<T> objects) {
        // Needs exactly two arguments, both cast to String; any other count, or an empty or null
        // list, raises AppException.
        if (!CollectionUtils.isEmpty(objects) && objects.size() == 2) {
            return zddz((String) objects.get(0), (String) objects.get(1));
        } else {
            throw new AppException("参数个数不对！");
        }
    }

    private String zddz(String value, String zdlxValue) {
        String result=value;
        Map gltj=new HashMap();
        gltj.put("ZDLX",zdlxValue);
        gltj.put("INDM",value);
        Object val=bdcZdCache.getFieldValue("ZDYJK_DZB","OUTDM",gltj);
        // When the cache finds no match, the input value is returned unchanged, so unmapped codes
        // pass through.
        if(val!=null){
            result=(String)val;
        }

        return result;
    }

    @Override
    public String description() {
        return "自带字典对照";
    }

    @Override
    public String sample() {
        return "zddzZdyjk(对照字段, constant.对照类型)";
    }
}
