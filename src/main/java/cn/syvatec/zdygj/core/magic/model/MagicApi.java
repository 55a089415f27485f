package cn.syvatec.zdygj.core.magic.model;

import javax.persistence.Id;
import javax.persistence.Table;

/**
*@description： 数据源配置表
*/
@Table(name = "MAGIC_API")
public class MagicApi {
    /** 主键*/
    @Id
    private String id;
    /** 数据源key*/
    private String key;
    /** 数据源名称*/
    private String name;
    /** 数据源配置（DataSourceInfo 的 JSON）*/
    private String content;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
