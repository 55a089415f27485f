/*
 * Maps a row of the ZDYJK_CXTJ table, with id as the primary key, holding a query condition and
 * its field-code string as plain strings. Lombok's @ToString builds toString from all six fields.
 */
package cn.syvatec.zdygj.core.entity.zdyjk;

import javax.persistence.Id;
import javax.persistence.Table;

import lombok.ToString;

@ToString
@Table(name = "ZDYJK_CXTJ")
public class ZdyjkCxtjDO {
    @Id
    private String id;
    private String jkid;
    private String zdid;
    private String zdm;
    private String cxtj;//查询条件
    /**
     * ZdyjkCxtjViewDTO overrides getZddm and setZddm with its own field, so on such an object this
     * field is not read or written through those methods.
     */
    private String zddm;//字段标识 条件、处理类型、长度

    public String getId() {
        return id;
    }

    public String getJkid() {
        return jkid;
    }

    public String getZdid() {
        return zdid;
    }

    public String getZdm() {
        return zdm;
    }

    public String getCxtj() {
        return cxtj;
    }

    public String getZddm() {
        return zddm;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJkid(String jkid) {
        this.jkid = jkid;
    }

    public void setZdid(String zdid) {
        this.zdid = zdid;
    }

    public void setZdm(String zdm) {
        this.zdm = zdm;
    }

    public void setCxtj(String cxtj) {
        this.cxtj = cxtj;
    }

    public void setZddm(String zddm) {
        this.zddm = zddm;
    }
}
