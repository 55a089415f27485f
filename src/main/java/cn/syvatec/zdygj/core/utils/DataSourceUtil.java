/*
 * Builds a tomcat-jdbc pooled DataSource from a DataSourceInfo's driver class, URL, user name and
 * password, leaving every other pool setting at the library defaults.
 */
package cn.syvatec.zdygj.core.utils;

import cn.syvatec.zdygj.core.magic.model.DataSourceInfo;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;

/**
 * 按数据源配置创建连接池数据源（tomcat-jdbc）；未填密码按空密码连接
 */
public class DataSourceUtil {

    public static DataSource createDataSource(DataSourceInfo dataSourceInfo) {
        org.apache.tomcat.jdbc.pool.DataSource dataSource = new org.apache.tomcat.jdbc.pool.DataSource();
        dataSource.setDriverClassName(dataSourceInfo.getDriverClassName());
        dataSource.setUrl(dataSourceInfo.getUrl());
        dataSource.setUsername(dataSourceInfo.getUsername());
        // A null password becomes an empty string.
        dataSource.setPassword(StringUtils.defaultString(dataSourceInfo.getPassword()));
        return dataSource;
    }
}
