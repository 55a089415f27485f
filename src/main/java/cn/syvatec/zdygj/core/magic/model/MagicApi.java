package cn.syvatec.zdygj.core.magic.model;

import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
*@description： 数据源配置表
*/
@Data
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
}
