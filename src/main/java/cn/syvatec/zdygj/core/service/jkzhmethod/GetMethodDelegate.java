/*
 * Builds a registry of every AbstractFunction bean in the Spring context, keyed by bean name, plus
 * a list of name and description pairs for display. Spring calls setApplicationContext at startup,
 * and both getters return the collections filled there.
 */
package cn.syvatec.zdygj.core.service.jkzhmethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class GetMethodDelegate implements ApplicationContextAware {

    private ApplicationContext applicationContext;

    //方法的map
    private Map<String,AbstractFunction> functionMap;

    private List<Map<String,String>> descriptMapList=new ArrayList<>();

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Keys are bean names; for the @Service function classes these are the class names with a
        // lower-case first letter, such as zddzZdyjk, which match the names written in each
        // sample().
        functionMap = applicationContext.getBeansOfType(AbstractFunction.class);

        for (Map.Entry<String,AbstractFunction> entry : functionMap.entrySet()) {
            Map<String,String> descriptMap=new HashMap<>();
            descriptMap.put("MC",entry.getKey());
            descriptMap.put("DM",entry.getValue().description()+" "+entry.getValue().sample());
            descriptMapList.add(descriptMap);
        }
    }


    //获取Map
    public Map<String, AbstractFunction> getMap() {
        return functionMap;
    }

    //获取功能描述列表
    public List<Map<String,String>> getDescriptMap() {
        return descriptMapList;
    }
}
