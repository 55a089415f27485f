package cn.syvatec.zdygj.core.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

/**
 * 应用层项目配置
 */

@Configuration
@ImportResource("classpath:conf/spring/app-config.xml")
public class AppServiceConfig {
}
