/*
 * Mapped record for table HLW_LCPZ_ZB, keyed by wfdid, with String columns plus two Date columns,
 * cjsj and bgsj; ZdylcDTO extends it to carry a list of task records.
 */
package cn.syvatec.zdygj.core.entity.zdylc;

import lombok.ToString;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;

/**
*@description： 流程配置表
*/
@ToString
@Table(name = "HLW_LCPZ_ZB")
public class HlwLcpzZbDO {
    /** 唯一id*/
    @Id
    private String wfdid;
    /** 流程名称*/
    private String name;
    /** 流程描述*/
    private String description;
    /** 输出*/
    private String output;
    /**
     * Stored and returned as plain text; nothing in this class parses or validates it.
     */
    private String errorjson;
    /** 创建人*/
    private String cjr;
    /** 创建时间*/
    private Date cjsj;
    /** 修改人*/
    private String bgr;
    /** 修改时间*/
    private Date bgsj;
    /** 唯一英文标识*/
    private String alias;

    public String getWfdid() {
        return wfdid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getOutput() {
        return output;
    }

    public String getErrorjson() {
        return errorjson;
    }

    public String getCjr() {
        return cjr;
    }

    /**
     * Returns the stored Date reference itself, so a caller who changes that object also changes
     * this record's cjsj; copy it before altering it.
     */
    public Date getCjsj() {
        return cjsj;
    }

    public String getBgr() {
        return bgr;
    }

    public Date getBgsj() {
        return bgsj;
    }

    public String getAlias() {
        return alias;
    }

    public void setWfdid(String wfdid) {
        this.wfdid = wfdid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public void setErrorjson(String errorjson) {
        this.errorjson = errorjson;
    }

    public void setCjr(String cjr) {
        this.cjr = cjr;
    }

    /**
     * Keeps the passed Date reference rather than a copy, so later changes by the caller also
     * change cjsj; setBgsj works the same way.
     */
    public void setCjsj(Date cjsj) {
        this.cjsj = cjsj;
    }

    public void setBgr(String bgr) {
        this.bgr = bgr;
    }

    public void setBgsj(Date bgsj) {
        this.bgsj = bgsj;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
