package cn.syvatec.zdygj.core.enums;

/**
 * ordinal() follows declaration order: HTTP 0, SIMPLE 1, METHOD 2.
 */
public enum TaskType {
    //HTTP请求
    HTTP,
    //简单任务
    SIMPLE,
    //方法调用
    METHOD;
}
