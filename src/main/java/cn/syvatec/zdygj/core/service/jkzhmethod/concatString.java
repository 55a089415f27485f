/*
 * Concatenates exactly two String arguments in order; any other count raises AppException.
 */
package cn.syvatec.zdygj.core.service.jkzhmethod;

import cn.syvatec.zdygj.core.ex.AppException;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
public class concatString implements AbstractFunction {

    @Override
    public <T> Object run(List<T> objects) {
        if(!CollectionUtils.isEmpty(objects) && objects.size() == 2){
            // Plain + concatenation turns a null argument into the text "null", so null and "b"
            // give "nullb".
            return (String)objects.get(0) + (String)objects.get(1);
        }else{
            throw new AppException("参数个数不对！");
        }
    }

    @Override
    public String description() {
        return "将两个字段连接到一起";
    }

    @Override
    public String sample() {
        return "concatString(StringA, StringB)";
    }
}
