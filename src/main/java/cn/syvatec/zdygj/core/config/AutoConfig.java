/*
 * Declares the DefaultExecutor bean and registers an HttpTask, built on the injected
 * HttpClientService, as the WorkFlowTask bean. Anything that injects a WorkFlowTask therefore gets
 * this HTTP-based task.
 */
package cn.syvatec.zdygj.core.config;

import cn.syvatec.zdygj.core.entity.zdylc.HttpTask;
import cn.syvatec.zdygj.core.entity.zdylc.workflow.WorkFlowTask;
import cn.syvatec.zdygj.core.executor.DefaultExecutor;
import cn.syvatec.zdygj.core.service.HttpClientService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AutoConfig {

    @Autowired
    private HttpClientService httpClientService;

    @Bean
    public DefaultExecutor defaultExecutor() {
        return new DefaultExecutor();
    }

    @Bean
    public WorkFlowTask workFlowTask() {
        // The task is built with the client injected into this configuration, not one looked up
        // later.
        return new HttpTask(httpClientService);
    }
}
