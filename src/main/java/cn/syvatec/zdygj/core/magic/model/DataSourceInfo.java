package cn.syvatec.zdygj.core.magic.model;

/**
 * 数据源配置信息，以 JSON 形式保存在 MagicApi.content 中
 */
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDriverClassName() {
        return driverClassName;
    }

    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
