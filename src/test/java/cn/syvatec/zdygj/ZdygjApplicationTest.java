/*
 * Tests both start paths: calling main with a free port and the test database, and calling
 * configure and then firing an environment-prepared event at the listeners it added. Each test
 * writes a temporary properties file and points egov.conf at it. It then checks that the file's
 * marker key became a system property.
 */
package cn.syvatec.zdygj;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.web.client.RestTemplate;

import static org.junit.Assert.assertEquals;

/**
 * Both ways to start: main() standalone, and configure() as a servlet container calls it; each loads the external
 * config named by egov.conf.
 */
public class ZdygjApplicationTest {

    private static final String DATABASE_URL = "jdbc:mariadb://127.0.0.1:3306/" + WebTestSupport.DATABASE
            + "?createDatabaseIfNotExist=true&useUnicode=true&characterEncoding=utf8";

    @Test
    public void mainStartsTheServiceWithTheExternalConfig() throws Exception {
        System.setProperty("egov.conf", externalConfig("zdygj.main.marker=外部配置").getPath());
        int port;
        // Binding port 0 gets a port the OS reports free; the socket is closed at once so the
        // application can bind the same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ZdygjApplication.main(new String[]{"--server.port=" + port, "--spring.datasource.url=" + DATABASE_URL});

        // Passes only if loading the external file copied its keys into system properties.
        assertEquals("外部配置", System.getProperty("zdygj.main.marker"));
        // A reply whose head.statusCode is 200 shows the started service answers on the chosen
        // port with the test database.
        String reply = new RestTemplate().getForObject("http://127.0.0.1:" + port + "/zdygj/v1.0/zdyjk/gettoken/keyvalue", String.class);
        assertEquals(200, JSON.parseObject(reply).getJSONObject("head").getIntValue("statusCode"));
    }

    @Test
    public void configureRegistersTheExternalConfigLoader() throws Exception {
        System.setProperty("egov.conf", externalConfig("zdygj.war.marker=war").getPath());
        // configure is the entry a servlet container uses, so no server starts here; only the
        // builder's application and its listeners are inspected.
        SpringApplicationBuilder builder = new ZdygjApplication().configure(new SpringApplicationBuilder());
        SpringApplication application = builder.application();
        // The event is built by hand, so no context is created and only the listeners invoked
        // below react to it.
        ApplicationEnvironmentPreparedEvent event = new ApplicationEnvironmentPreparedEvent(application, new String[0], new StandardEnvironment());
        for (ApplicationListener listener : application.getListeners()) {
            // Only listeners declared inside ZdygjApplication are called, which keeps the
            // application's other listeners out of this test.
            if (listener.getClass().getEnclosingClass() == ZdygjApplication.class) {
                listener.onApplicationEvent(event);
            }
        }

        assertEquals("war", System.getProperty("zdygj.war.marker"));
    }

    private static File externalConfig(String line) throws Exception {
        File file = File.createTempFile("egov", ".properties");
        // deleteOnExit removes the file when the JVM ends; the system properties set by these
        // tests stay for the rest of the JVM.
        file.deleteOnExit();
        Files.write(file.toPath(), line.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
