/*
 * Static helpers that open a JDBC connection through DriverManager and close one, logging rather
 * than throwing when closing fails.
 */
package cn.syvatec.zdygj.core.magic.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcUtils {

    private static final Logger logger = LoggerFactory.getLogger(JdbcUtils.class);

    /**
     * 按驱动类名加载驱动后建立连接；失败时抛出驱动给出的异常
     */
    public static Connection getConnection(String driver, String url, String username, String password) throws ClassNotFoundException, SQLException {
        // A blank driver skips explicit loading and relies on drivers DriverManager already knows.
        if (StringUtils.isNotBlank(driver)) {
            Class.forName(driver);
        }
        return DriverManager.getConnection(url, username, password);
    }

    /**
     * Null is ignored; the caller owns the connection and calls this once it is done.
     */
    public static void close(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                logger.error("关闭连接失败", e);
            }
        }
    }
}
