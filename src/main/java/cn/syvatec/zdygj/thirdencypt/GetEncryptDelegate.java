/*
 * Builds a registry of encryption methods from every AbstractEncypt bean when Spring supplies the
 * context. The map lets a call look up its configured encrypttype by getKey, and the DM/MC list
 * gives each method's key and display name.
 */
package cn.syvatec.zdygj.thirdencypt;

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
 * 加解密方式注册表：所有 AbstractEncypt 实现按 getKey 存放，DM/MC 列表供页面选择
 */
@Component
public class GetEncryptDelegate implements ApplicationContextAware {

    private final Map<String, AbstractEncypt> encyptMap = new ConcurrentHashMap<>();

    private final List<Map<String, String>> encyptMapList = new ArrayList<>();

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // 获取实现AbstractEncypt接口的实体，以getKey返回值为key放到map集合里
        Map<String, AbstractEncypt> map = applicationContext.getBeansOfType(AbstractEncypt.class);
        // A duplicate key leaves the last bean seen in encyptMap while both entries remain in
        // encyptMapList, so the two views can disagree.
        for (AbstractEncypt encypt : map.values()) {
            encyptMap.put(encypt.getKey(), encypt);
            Map<String, String> keyValueMap = new HashMap<>();
            keyValueMap.put("DM", encypt.getKey());
            keyValueMap.put("MC", encypt.getValue());
            encyptMapList.add(keyValueMap);
        }
    }

    public Map<String, AbstractEncypt> getEncyptMap() {
        return encyptMap;
    }

    public List<Map<String, String>> getEncyptMapList() {
        // Returns the live list itself, so anything added or removed by a caller persists for the
        // life of the bean.
        return encyptMapList;
    }
}
