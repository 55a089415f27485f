/*
 * Fills a missing value with the current time. Given exactly one argument, it returns that
 * argument as a String, or, when it is null, the present moment formatted as yyyy-MM-dd HH:mm:ss.
 */
package cn.syvatec.zdygj.core.service.jkzhmethod;

import cn.syvatec.zdygj.core.ex.AppException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
public class nvlNewDate implements AbstractFunction {
    @Override
    public <T> Object run(List<T> objects) {
        if (!CollectionUtils.isEmpty(objects) && objects.size() == 1) {
            // A new formatter is made on every call because SimpleDateFormat is not thread-safe;
            // the time is in the JVM default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return objects.get(0)==null?sdf.format(new Date()):(String) objects.get(0);
        } else {
            throw new AppException("参数个数不对！");
        }
    }

    @Override
    public String description() {
        return "当值为空时，赋值为当前时间";
    }

    @Override
    public String sample() {
        return "nvlNewDate(StringA)";
    }
}
