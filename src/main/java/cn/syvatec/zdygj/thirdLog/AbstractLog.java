package cn.syvatec.zdygj.thirdLog;

import cn.syvatec.zdygj.core.vo.HlwZdyjkLogVO;

/**
 * @描述 接口调用日志方式，按 getKey 注册到 GetLogDelegate，由接口配置的 logtype 选用
 */
public interface AbstractLog {

    /**
     * 日志方式的key
     * @return
     */
    String getKey();

    /**
     * 日志方式的名称描述
     * @return
     */
    String getValue();

    /**
     * 记录一次接口调用
     * @param hlwZdyjkLogVO
     */
    void run(HlwZdyjkLogVO hlwZdyjkLogVO);
}
