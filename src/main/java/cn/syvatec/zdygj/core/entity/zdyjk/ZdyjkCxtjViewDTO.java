/*
 * Extends the query-condition record with a required flag and a sign. It redeclares zddm, so its
 * overriding accessors use the subclass field and hide the inherited one.
 */
package cn.syvatec.zdygj.core.entity.zdyjk;

/**
 * 结构化接口查询条件
 */
public class ZdyjkCxtjViewDTO extends ZdyjkCxtjDO {

    private String sfbt;//是否必填
    private String zddm; //字段标识 条件、处理类型、长度

    private String sign;//当zddm为处理标识时，以此为准

    public String getSfbt() {
        return sfbt;
    }

    public String getZddm() {
        return zddm;
    }

    public String getSign() {
        return sign;
    }

    public void setSfbt(String sfbt) {
        this.sfbt = sfbt;
    }

    public void setZddm(String zddm) {
        this.zddm = zddm;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        // Prints only the three subclass fields, not the inherited id or condition.
        return "ZdyjkCxtjViewDTO(" +
                "sfbt=" + getSfbt() +
                ", zddm=" + getZddm() +
                ", sign=" + getSign() +
                ")";
    }
}
