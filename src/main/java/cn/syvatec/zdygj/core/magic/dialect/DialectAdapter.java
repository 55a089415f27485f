/*
 * Keeps a fixed, ordered list of dialects and returns the first whose match accepts the URL.
 */
package cn.syvatec.zdygj.core.magic.dialect;

import cn.syvatec.zdygj.core.ex.AppException;

import java.util.ArrayList;
import java.util.List;

/**
 * 按 JDBC URL 选择方言
 */
public class DialectAdapter {

    private final List<Dialect> dialectList = new ArrayList<>();

    /**
     * Order matters: MySQL is tried before ClickHouse.
     */
    public DialectAdapter() {
        dialectList.add(new MySQLDialect());
        dialectList.add(new ClickhouseDialect());
    }

    public Dialect getDialectByUrl(String jdbcUrl) {
        for (Dialect dialect : dialectList) {
            if (dialect.match(jdbcUrl)) {
                return dialect;
            }
        }
        // No match raises AppException with code 0 instead of returning null.
        throw new AppException("不支持的数据库：" + jdbcUrl);
    }
}
