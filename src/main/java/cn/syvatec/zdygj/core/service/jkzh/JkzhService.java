package cn.syvatec.zdygj.core.service.jkzh;

import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkDO;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * One strategy per interface type. getKey() is the type name that JkzhHandlerDelegate matches,
 * ignoring case.
 */
public interface JkzhService {

    String getKey();

    /**
     * 执行接口
     *
     * @param jkzh        自定义接口配置
     * @param jsonObject  入参
     * @param tokenValue  token值
     * @param tokenKey    token参数名
     * @param requestMap HashMap<String,String> 入参的hashMap
     * @return 以字符串形式返回接口结果
     */
    String getJkReturnJson(ZdyjkDO jkzh, JSONObject jsonObject, String tokenValue, String tokenKey, Map requestMap);
}
