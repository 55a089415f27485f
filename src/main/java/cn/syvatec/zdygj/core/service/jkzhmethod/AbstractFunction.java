package cn.syvatec.zdygj.core.service.jkzhmethod;

import java.util.List;

/**
 * A function callable by its bean name. run receives the call's arguments in order.
 */
public interface AbstractFunction {

    /**
     * 接口实现方法
     * @param objects
     * @param <T>
     * @return
     */
    public <T> Object run(List<T> objects);


    /**
     * 接口实现功能描述
     * @return
     */
    public  String description();

    /**
     * 接口使用范例
     * @return
     */
    public String sample();
}
