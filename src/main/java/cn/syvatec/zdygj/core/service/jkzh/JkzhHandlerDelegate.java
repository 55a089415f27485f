/*
 * Gathers every JkzhService bean at startup into a map keyed by its getKey in lower case, so
 * callers can pick a handler by interface type. Spring calls setApplicationContext before
 * afterPropertiesSet, so the context is ready when the map is filled.
 */
package cn.syvatec.zdygj.core.service.jkzh;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class JkzhHandlerDelegate implements ApplicationContextAware, InitializingBean {

    private ApplicationContext applicationContext;

    private final Map<String, JkzhService> handlerMap = new ConcurrentHashMap();

    @Override
    public void afterPropertiesSet() throws Exception {
        Map<String, JkzhService> beans = this.applicationContext.getBeansOfType(JkzhService.class);
        for (Map.Entry<String, JkzhService> entry : beans.entrySet()) {
            if (entry.getKey() == null) {
                return;
            }
            // If two beans share a key after lower-casing, the one put last stays registered.
            handlerMap.put(entry.getValue().getKey().toLowerCase(), entry.getValue());
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    public JkzhService selectHandler(String jklx) {
        // Lookup lower-cases too, so "SqlList" finds "sqllist"; an unknown type returns null.
        return handlerMap.get(jklx.toLowerCase());
    }
}
