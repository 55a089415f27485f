/*
 * Collects every Spring bean that implements GetTokenService. It indexes each bean by its getKey()
 * value for selectHandler lookups and builds a list of DM/MC maps (key and label) for
 * getKeyAndValue. All registration happens in setApplicationContext, which Spring calls before
 * afterPropertiesSet.
 */
package cn.syvatec.zdygj.core.service.jkzhtoken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class GetTokenHandlerDelegate implements  ApplicationContextAware, InitializingBean {
    private ApplicationContext applicationContext;

    /**
     * If two beans return the same key, the later put replaces the earlier one, but both still get
     * an entry in keyValueMapList. For example, two "bdcdj" beans give one map entry and two list
     * entries.
     */
    private final Map<String, GetTokenService> handlerMap = new ConcurrentHashMap();

    /**
     * Entries follow the iteration order of getBeansOfType.
     */
    private final List<Map<String, String>> keyValueMapList = new ArrayList();

    @Override
    public void afterPropertiesSet() throws Exception {
        this.applicationContext = applicationContext;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {

        // 获取实现GetTokenService接口的实体，放到map集合里。
        Map<String, GetTokenService> map = applicationContext.getBeansOfType(GetTokenService.class);

        for (Map.Entry<String, GetTokenService> getTokenServiceEntry : map.entrySet()) {
            // return stops the whole loop, not just this entry, so any beans not yet visited stay
            // unregistered.
            if (getTokenServiceEntry.getKey() == null) {
                return;
            }

            // 以getKey返回值为key，实体为value
            this.handlerMap.put(getTokenServiceEntry.getValue().getKey(), getTokenServiceEntry.getValue());
            Map<String,String> keyValueMap = new HashMap<>();
            keyValueMap.put("DM",getTokenServiceEntry.getValue().getKey());
            keyValueMap.put("MC",getTokenServiceEntry.getValue().getValue());
            keyValueMapList.add(keyValueMap);
        }

    }

    public GetTokenService selectHandler(String route) {
        // Returns null for an unregistered key. A null route throws NullPointerException because
        // ConcurrentHashMap rejects null keys.
        return this.handlerMap.get(route);
    }

    public List<Map<String, String>> getKeyAndValue() {
        // Returns the live list rather than a copy, so changes a caller makes show up for every
        // later caller.
        return keyValueMapList;
    }

}
