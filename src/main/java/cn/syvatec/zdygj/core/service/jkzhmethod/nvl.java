/*
 * Returns the first of two String arguments unless it is null, in which case the second is
 * returned.
 */
package cn.syvatec.zdygj.core.service.jkzhmethod;

import cn.syvatec.zdygj.core.ex.AppException;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
public class nvl implements AbstractFunction {
    @Override
    public <T> String run(List<T> objects) {
        if (!CollectionUtils.isEmpty(objects) && objects.size() == 2) {
            // Only null triggers the fallback; an empty string is returned as it is. The return
            // type of run is narrowed to String.
            return objects.get(0)==null?(String) objects.get(1):(String) objects.get(0);
        } else {
            throw new AppException("参数个数不对！");
        }
    }

    @Override
    public String description() {
        return "当第一个参数为空时,对其赋第二个参数的值";
    }

    @Override
    public String sample() {
        return "nvl(StringA,StringB)";
    }
}
