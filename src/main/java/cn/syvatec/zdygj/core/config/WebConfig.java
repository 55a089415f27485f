/*
 * Sets up Spring MVC by extending WebMvcConfigurationSupport, which turns off Spring Boot's own
 * MVC auto-configuration. Static files are served for any path from two classpath folders, and
 * TokenInterceptor checks requests under /zdyjk, /third and /v1.0/zdylc/lczx.
 */
package cn.syvatec.zdygj.core.config;

import cn.syvatec.zdygj.core.utils.TokenInterceptor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;

@Configuration
public class WebConfig extends WebMvcConfigurationSupport {

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        // The folders are searched in the order given, so META-INF/resources wins when both hold
        // the same file.
        registry.addResourceHandler("/**")
                .addResourceLocations("classpath:/META-INF/resources/")
                .addResourceLocations("classpath:/META-INF/webapp/");
        super.addResourceHandlers(registry);
    }

    @Bean
    public TokenInterceptor getInterfaceAuthCheckInterceptor() {
        return new TokenInterceptor();
    }

    @Override
    public void addInterceptors(InterceptorRegistry interceptorRegistry) {
        // Requests on other paths skip the token check.
        interceptorRegistry.addInterceptor(getInterfaceAuthCheckInterceptor()).addPathPatterns("/zdyjk/**").addPathPatterns("/third/**").addPathPatterns("/v1.0/zdylc/lczx/**");
        super.addInterceptors(interceptorRegistry);
    }

}
