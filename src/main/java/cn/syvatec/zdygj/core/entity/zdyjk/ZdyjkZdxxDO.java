/*
 * Mapped record for table ZDYJK_ZDXX, keyed by id, holding eleven String columns with plain
 * getters and setters and no logic of its own; ZdyjkViewDTO carries lists of these records next to
 * its inherited fields.
 */
package cn.syvatec.zdygj.core.entity.zdyjk;

import lombok.ToString;

import javax.persistence.Id;
import javax.persistence.Table;

/**
*@description： 结果子段
*/
@ToString
@Table(name = "ZDYJK_ZDXX")
public class ZdyjkZdxxDO {
    /** id*/
    @Id
    private String id;
    /** 接口id*/
    private String jkid;
    /** 出参参数类型*/
    private String crcclx;
    /**子段id*/
    private String zdid;
    /** 字段名称(中文描述)*/
    private String zdm;
    /** 备注*/
    private String bz;
    /** 是否必填*/
    private String sfbt;
    /** 英文标识*/
    private String sign;
    /** 字段代码*/
    private String zddm;
    /** 出参代码*/
    private String ccdm;
    /** 顺序号*/
    private String sxh;

    public String getId() {
        return id;
    }

    public String getJkid() {
        return jkid;
    }

    public String getCrcclx() {
        return crcclx;
    }

    public String getZdid() {
        return zdid;
    }

    public String getZdm() {
        return zdm;
    }

    public String getBz() {
        return bz;
    }

    /**
     * Kept as a String rather than a boolean, so the stored text comes back unchanged and callers
     * must compare it against the exact values they expect.
     */
    public String getSfbt() {
        return sfbt;
    }

    public String getSign() {
        return sign;
    }

    public String getZddm() {
        return zddm;
    }

    public String getCcdm() {
        return ccdm;
    }

    /**
     * Held as a String, so any ordering done in Java on this value compares text: "10" sorts
     * before "2" unless it is parsed to a number first.
     */
    public String getSxh() {
        return sxh;
    }

    /**
     * Setters assign without checks or copying, so null, empty and duplicate values are all
     * accepted; nothing in this class keeps id unique.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setJkid(String jkid) {
        this.jkid = jkid;
    }

    public void setCrcclx(String crcclx) {
        this.crcclx = crcclx;
    }

    public void setZdid(String zdid) {
        this.zdid = zdid;
    }

    public void setZdm(String zdm) {
        this.zdm = zdm;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public void setSfbt(String sfbt) {
        this.sfbt = sfbt;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setZddm(String zddm) {
        this.zddm = zddm;
    }

    public void setCcdm(String ccdm) {
        this.ccdm = ccdm;
    }

    public void setSxh(String sxh) {
        this.sxh = sxh;
    }
}
