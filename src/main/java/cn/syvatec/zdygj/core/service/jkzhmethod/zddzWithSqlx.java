/*
 * Translates a code back through a dictionary table that the caller names. Given the value, table
 * name, dictionary type and an optional extra filter, zddz asks BdcZdCache for the INDM field of
 * the row whose ZDLX and OUTDM match.
 */
package cn.syvatec.zdygj.core.service.jkzhmethod;

import cn.syvatec.zdygj.core.cache.BdcZdCache;
import cn.syvatec.zdygj.core.ex.AppException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class zddzWithSqlx implements AbstractFunction {

    @Autowired
    private BdcZdCache bdcZdCache;

    @Override
    public <T> Object run(List<T> objects) {
        // Needs exactly four arguments, each cast to String; the extra value may be blank, but it
        // must be present.
        if (!CollectionUtils.isEmpty(objects) && objects.size() == 4) {
            return zddz((String) objects.get(0), (String) objects.get(1), (String) objects.get(2), (String) objects.get(3));
        } else {
            throw new AppException("参数个数不对！");
        }
    }

    private String zddz(String value, String tableName, String zdlxValue, String extraValue) {
        String result = value;
        Map gltj = new HashMap();
        gltj.put("ZDLX", zdlxValue);
        gltj.put("OUTDM", value);
        // QLLX is added to the filter only when extraValue is non-blank. When nothing is found,
        // the original value is returned.
        if (StringUtils.isNotBlank(extraValue)) {
            gltj.put("QLLX", extraValue);
        }
        Object val = bdcZdCache.getFieldValue(tableName, "INDM", gltj);
        if (val != null) {
            result = (String) val;
        }

        return result;
    }

    @Override
    public String description() {
        return "将当前字段对照为对应字典项";
    }

    @Override
    public String sample() {
        return "zddzWithSqlx(StringA, constant.tableName, constant.zdlx, extraValue)";
    }
}
