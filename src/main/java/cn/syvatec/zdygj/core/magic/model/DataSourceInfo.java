package cn.syvatec.zdygj.core.magic.model;

import lombok.Data;

/**
 * 数据源配置信息，以 JSON 形式保存在 MagicApi.content 中
 */
@Data
public class DataSourceInfo {
    /** 主键*/
    private String id;
    /** 数据源key*/
    private String key;
    /** 数据源名称*/
    private String name;
    /** 驱动类名*/
    private String driverClassName;
    /** 连接地址*/
    private String url;
    /** 用户名*/
    private String username;
    /** 密码*/
    private String password;
}
