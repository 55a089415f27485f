package cn.syvatec.zdygj.core.utils;

import cn.syvatec.zdygj.core.magic.model.DataSourceInfo;

import javax.sql.DataSource;

/**
 * 按数据源配置创建连接池数据源（tomcat-jdbc）
 */
public class DataSourceUtil {

    public static DataSource createDataSource(DataSourceInfo dataSourceInfo) {
        org.apache.tomcat.jdbc.pool.DataSource dataSource = new org.apache.tomcat.jdbc.pool.DataSource();
        dataSource.setDriverClassName(dataSourceInfo.getDriverClassName());
        dataSource.setUrl(dataSourceInfo.getUrl());
        dataSource.setUsername(dataSourceInfo.getUsername());
        dataSource.setPassword(dataSourceInfo.getPassword());
        return dataSource;
    }
}
