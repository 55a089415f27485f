/*
 * Enumerates four short database dialect names for the paging package.
 */
package cn.syvatec.zdygj.core.mybatis.page.dialect;

public enum DatabaseDialectShortName {
    MYSQL,
    ORACLE,
    SQLSERVER,
    ORACLEORDER
}
