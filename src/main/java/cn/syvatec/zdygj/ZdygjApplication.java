/*
 * Boots the application either as a standalone process through main or as a WAR in a servlet
 * container through configure. Both paths turn off the banner and call EgovConfigLoader.load()
 * once the environment is prepared, which happens before the application context is created.
 */
package cn.syvatec.zdygj;

import com.gtis.config.EgovConfigLoader;

import org.springframework.boot.Banner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.boot.web.support.SpringBootServletInitializer;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.annotation.EnableScheduling;

@ServletComponentScan
@SpringBootApplication
@EnableScheduling
public class ZdygjApplication extends SpringBootServletInitializer {

    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
        application.bannerMode(Banner.Mode.OFF);
        // The servlet-container start never passes through main, so this path needs its own copy
        // of the listener.
        application.listeners(new ApplicationListener<ApplicationEnvironmentPreparedEvent>() {
            @Override
            public void onApplicationEvent(ApplicationEnvironmentPreparedEvent event) {
                EgovConfigLoader.load();
            }
        });

        application.build();
        return application.sources(ZdygjApplication.class);
    }

    public static void main(String[] args) {
        SpringApplication app = new SpringApplication(ZdygjApplication.class);
        // Added before run, because a listener added afterwards would miss the
        // environment-prepared event.
        app.addListeners(new ApplicationListener<ApplicationEnvironmentPreparedEvent>() {
            @Override
            public void onApplicationEvent(ApplicationEnvironmentPreparedEvent event) {
                EgovConfigLoader.load();
            }
        });
        app.setBannerMode(Banner.Mode.OFF);
        app.run(args);
    }
}
