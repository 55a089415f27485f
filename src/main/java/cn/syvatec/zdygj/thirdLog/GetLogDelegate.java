/*
 * Gathers every AbstractLog bean once, when Spring passes in the application context. Each bean
 * goes into a map keyed by getKey, for lookup by a configured log type, and into a DM/MC list of
 * key and display name.
 */
package cn.syvatec.zdygj.thirdLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 日志方式注册表：所有 AbstractLog 实现按 getKey 存放，DM/MC 列表供页面选择
 */
@Component
public class GetLogDelegate implements ApplicationContextAware {

    private final Map<String, AbstractLog> logMap = new ConcurrentHashMap<>();

    private final List<Map<String, String>> keyValueMapList = new ArrayList<>();

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // 获取实现AbstractLog接口的实体，以getKey返回值为key放到map集合里
        Map<String, AbstractLog> map = applicationContext.getBeansOfType(AbstractLog.class);
        // If two beans return the same key, the later one replaces the earlier in logMap but both
        // stay in the list, so the list can offer a choice that the map resolves to the other
        // bean.
        for (AbstractLog log : map.values()) {
            logMap.put(log.getKey(), log);
            Map<String, String> keyValueMap = new HashMap<>();
            keyValueMap.put("DM", log.getKey());
            keyValueMap.put("MC", log.getValue());
            keyValueMapList.add(keyValueMap);
        }
    }

    public Map<String, AbstractLog> getLogMap() {
        return logMap;
    }

    public List<Map<String, String>> getKeyAndValue() {
        // This is the live ArrayList filled in setApplicationContext, not a copy, so a caller that
        // changes it changes what every later caller sees.
        return keyValueMapList;
    }
}
