/*
 * Applies the inherited MySQL dialect to JDBC URLs containing ":clickhouse:".
 */
package cn.syvatec.zdygj.core.magic.dialect;

public class ClickhouseDialect extends MySQLDialect {

    @Override
    public boolean match(String jdbcUrl) {
        return jdbcUrl.contains(":clickhouse:");
    }

}
