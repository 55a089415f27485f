/*
 * Maps one row of the ZDYJK table describing a configured interface. It covers the input and
 * forward paths, input and output JSON templates, SQL, paging paths, token, switch, status,
 * headers and storage settings, plus the creator and changer with their times. It is a plain
 * holder: every field starts null, each getter returns the field as stored, and each setter stores
 * its argument without checks. Lombok's @ToString generates a toString over every field, and
 * ZdyjkDTO extends this class to attach field and condition lists.
 */
package cn.syvatec.zdygj.core.entity.zdyjk;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;

import lombok.ToString;

/**
 * @description 接口管理
 */
@ToString
@Table(name = "ZDYJK")
public class ZdyjkDO {

    @Id
    private String id;
    private String crlj;//接口路径
    private String cclj;//转发路径
    /**
     * The JSON values here and below are kept as raw strings; this class does not parse or check
     * them.
     */
    private String crjson;//基础字段
    private String bzcrjson;//附加字段
    private String ccjson;//输出结果
    private String bzccjson;//补充输出结果
    /**
     * The code compares the type with the strings "jk" and "sql".
     */
    private String jktype;//接口类型：01-基于缓存查询；02-基于数据库查询；03-基于第三方平台查询
    private String sfccdz;//是否存储地址
    /**
     * Stored as text only; nothing in this class runs or validates the SQL.
     */
    private String zxsql;//执行SQL
    private String bz;//备注
    /**
     * Dotted paths in the input JSON where the page size and page number are read.
     */
    private String pagesizeid;//每页条数
    private String pagenumberid;//页数
    private String jgtype;//结果类型
    private String sqllooparray;//条件数组
    private String dyjkff;//调用接口方法
    private String jkmc;//接口名称
    private String cjr;//创建人
    /**
     * Both timestamps use java.util.Date, a mutable type, and the accessors pass the same instance
     * in and out.
     */
    private Date cjsj;//创建时间
    private String bgr;//变更人
    private Date bgsj;//变更时间
    private String zdtoken;//token
    private String jkkg;//接口开关
    /**
     * The self-test writes "1" (passed) or "0" (failed); jkztmsg holds the reply or the error.
     */
    private String jkzt;//接口状态 01-正常 02-异常 03-管控熔断
    private String jkztmsg;//接口状态
    private String header;//提交头 json
    private String databasekey;//地址
    private String logtype;//存储方式-日志
    private String encrypttype;//加密方式

    /**
     * Getters return fields as stored and none supplies a default, so unset values come back null.
     */
    public String getId() {
        return id;
    }

    public String getCrlj() {
        return crlj;
    }

    public String getCclj() {
        return cclj;
    }

    public String getCrjson() {
        return crjson;
    }

    public String getBzcrjson() {
        return bzcrjson;
    }

    public String getCcjson() {
        return ccjson;
    }

    public String getBzccjson() {
        return bzccjson;
    }

    public String getJktype() {
        return jktype;
    }

    public String getSfccdz() {
        return sfccdz;
    }

    public String getZxsql() {
        return zxsql;
    }

    public String getBz() {
        return bz;
    }

    public String getPagesizeid() {
        return pagesizeid;
    }

    public String getPagenumberid() {
        return pagenumberid;
    }

    public String getJgtype() {
        return jgtype;
    }

    public String getSqllooparray() {
        return sqllooparray;
    }

    public String getDyjkff() {
        return dyjkff;
    }

    public String getJkmc() {
        return jkmc;
    }

    public String getCjr() {
        return cjr;
    }

    /**
     * Returns the stored Date itself, so a caller that changes it changes this record's creation
     * time.
     */
    public Date getCjsj() {
        return cjsj;
    }

    public String getBgr() {
        return bgr;
    }

    /**
     * The change time is shared the same way as in getCjsj.
     */
    public Date getBgsj() {
        return bgsj;
    }

    public String getZdtoken() {
        return zdtoken;
    }

    public String getJkkg() {
        return jkkg;
    }

    public String getJkzt() {
        return jkzt;
    }

    public String getJkztmsg() {
        return jkztmsg;
    }

    public String getHeader() {
        return header;
    }

    public String getDatabasekey() {
        return databasekey;
    }

    public String getLogtype() {
        return logtype;
    }

    public String getEncrypttype() {
        return encrypttype;
    }

    /**
     * Setters store arguments as given, with no trimming, null check or format check.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setCrlj(String crlj) {
        this.crlj = crlj;
    }

    public void setCclj(String cclj) {
        this.cclj = cclj;
    }

    public void setCrjson(String crjson) {
        this.crjson = crjson;
    }

    public void setBzcrjson(String bzcrjson) {
        this.bzcrjson = bzcrjson;
    }

    public void setCcjson(String ccjson) {
        this.ccjson = ccjson;
    }

    public void setBzccjson(String bzccjson) {
        this.bzccjson = bzccjson;
    }

    public void setJktype(String jktype) {
        this.jktype = jktype;
    }

    public void setSfccdz(String sfccdz) {
        this.sfccdz = sfccdz;
    }

    public void setZxsql(String zxsql) {
        this.zxsql = zxsql;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public void setPagesizeid(String pagesizeid) {
        this.pagesizeid = pagesizeid;
    }

    public void setPagenumberid(String pagenumberid) {
        this.pagenumberid = pagenumberid;
    }

    public void setJgtype(String jgtype) {
        this.jgtype = jgtype;
    }

    public void setSqllooparray(String sqllooparray) {
        this.sqllooparray = sqllooparray;
    }

    public void setDyjkff(String dyjkff) {
        this.dyjkff = dyjkff;
    }

    public void setJkmc(String jkmc) {
        this.jkmc = jkmc;
    }

    public void setCjr(String cjr) {
        this.cjr = cjr;
    }

    /**
     * Keeps the caller's Date reference, so later changes to that Date show up here.
     */
    public void setCjsj(Date cjsj) {
        this.cjsj = cjsj;
    }

    public void setBgr(String bgr) {
        this.bgr = bgr;
    }

    /**
     * As with setCjsj, the Date is shared, not copied.
     */
    public void setBgsj(Date bgsj) {
        this.bgsj = bgsj;
    }

    public void setZdtoken(String zdtoken) {
        this.zdtoken = zdtoken;
    }

    public void setJkkg(String jkkg) {
        this.jkkg = jkkg;
    }

    /**
     * No check limits the value to the codes in the field comment; any string, including null, is
     * accepted.
     */
    public void setJkzt(String jkzt) {
        this.jkzt = jkzt;
    }

    public void setJkztmsg(String jkztmsg) {
        this.jkztmsg = jkztmsg;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setDatabasekey(String databasekey) {
        this.databasekey = databasekey;
    }

    public void setLogtype(String logtype) {
        this.logtype = logtype;
    }

    public void setEncrypttype(String encrypttype) {
        this.encrypttype = encrypttype;
    }
}
