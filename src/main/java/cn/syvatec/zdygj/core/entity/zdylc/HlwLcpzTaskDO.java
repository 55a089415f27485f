/*
 * Mapped record for table HLW_LCPZ_TASK, keyed by id, describing one task with nine String
 * columns; ZdylcDTO holds lists of these, and TaskDTO has same-named name, alias, statuspath and
 * successstatus fields.
 */
package cn.syvatec.zdygj.core.entity.zdylc;

import lombok.ToString;

import javax.persistence.Id;
import javax.persistence.Table;

/**
*@description： 任务表
*/
@ToString
@Table(name = "HLW_LCPZ_TASK")
public class HlwLcpzTaskDO {
    /** id*/
    @Id
    private String id;
    /** 主表id*/
    private String wfdid;
    /** 任务名称*/
    private String name;
    /** 任务类型*/
    private String type;
    /** 任务编号（英文唯一）*/
    private String alias;
    /** 任务输入参数配置*/
    private String input;
    /** 状态*/
    private String statuspath;
    /** 成功状态*/
    private String successstatus;
    /** 顺序号*/
    private String sxh;

    public String getId() {
        return id;
    }

    public String getWfdid() {
        return wfdid;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Returned as raw text; nothing here parses or checks it, so malformed content only shows up
     * where a caller parses it.
     */
    public String getInput() {
        return input;
    }

    public String getStatuspath() {
        return statuspath;
    }

    public String getSuccessstatus() {
        return successstatus;
    }

    /**
     * Stored as INT, so the queries' "sxh asc" runs 2 before 10.
     */
    public String getSxh() {
        // Returns the text as stored; sorting by this String in Java is lexical, so "10" comes
        // before "2" unless parsed to a number first.
        return sxh;
    }

    /**
     * Setters store whatever they are given, including null or empty strings; neither id nor alias
     * is checked for uniqueness here.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setWfdid(String wfdid) {
        this.wfdid = wfdid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public void setStatuspath(String statuspath) {
        this.statuspath = statuspath;
    }

    public void setSuccessstatus(String successstatus) {
        this.successstatus = successstatus;
    }

    public void setSxh(String sxh) {
        this.sxh = sxh;
    }
}
