/*
 * Loads the beans declared in conf/spring/config-service.xml and adds a PaginationInterceptor
 * bean, named localInterceptor after its method.
 */
package cn.syvatec.zdygj.core.config;

import cn.syvatec.zdygj.core.mybatis.page.PaginationInterceptor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

@Configuration
@ImportResource(value = {"classpath:conf/spring/config-service.xml"})
public class OtherBeanConfig {
    @Bean
    PaginationInterceptor localInterceptor() {
        return new PaginationInterceptor();
    }


}
