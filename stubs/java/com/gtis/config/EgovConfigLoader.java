/*
 * Stand-in for com.gtis.config.EgovConfigLoader of the vendor's platform library (served by no public
 * Maven registry). It loads an external properties file into the system properties, so that the Spring
 * environment (whose systemProperties source is a live view of System.getProperties()) sees them.
 */
package com.gtis.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * 外部配置加载：系统属性 egov.conf 指定的 properties 文件（UTF-8）读入系统属性；未设置时不做任何事。
 */
public final class EgovConfigLoader {

    /**
     * 系统属性名，值为外部配置文件路径，例如 -Degov.conf=/etc/zdygj/egov.properties
     */
    public static final String CONFIG_PROPERTY = "egov.conf";

    private EgovConfigLoader() {
    }

    public static void load() {
        String path = System.getProperty(CONFIG_PROPERTY);
        if (path == null || path.trim().isEmpty()) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get(path.trim()));
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read external config " + path, e);
        }
        for (String name : properties.stringPropertyNames()) {
            System.setProperty(name, properties.getProperty(name));
        }
    }
}
