/*
 * Lists this service's /third/ endpoints by reading Spring MVC's RequestMappingHandlerMapping
 * afresh on each call. Each matching path pattern becomes a name/value map: the handler's Java
 * method name and the pattern with the context path in front.
 */
package cn.syvatec.zdygj.thirdController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * 本服务 /third/** 接口列表：name 为处理方法名，value 为含上下文路径的地址
 */
@Component
public class GetControllerDelegate {

    private static final String THIRD_PREFIX = "/third/";

    @Value("${server.context-path:}")
    private String contextPath;

    @Autowired
    private RequestMappingHandlerMapping requestMappingHandlerMapping;

    /**
     * @return 每次调用返回新的可追加列表
     */
    public List<Map> getDescriptMap() {
        List<Map> descriptMapList = new ArrayList<>();
        for (Map.Entry<RequestMappingInfo, HandlerMethod> entry : requestMappingHandlerMapping.getHandlerMethods().entrySet()) {
            // A mapping with several patterns gives one entry per /third/ pattern, so the same
            // method name can appear more than once; patterns are raw and keep any {variable}
            // parts.
            for (String pattern : entry.getKey().getPatternsCondition().getPatterns()) {
                if (pattern.startsWith(THIRD_PREFIX)) {
                    Map<String, String> descriptMap = new HashMap<>();
                    descriptMap.put("name", entry.getValue().getMethod().getName());
                    // contextPath defaults to empty, so /third/a stays /third/a; with a context
                    // path of /zdygj it becomes /zdygj/third/a, the same form that getRequestURI
                    // returns in TokenInterceptor.
                    descriptMap.put("value", contextPath + pattern);
                    descriptMapList.add(descriptMap);
                }
            }
        }
        return descriptMapList;
    }
}
