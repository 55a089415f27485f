/*
 * Mapped record for table ZDYJK_TOKEN_URL, keyed by id, holding four String columns with plain
 * getters and setters; ZdyjkTokenDTO carries lists of these records.
 */
package cn.syvatec.zdygj.core.entity.zdyjk;

import lombok.ToString;

import javax.persistence.Id;
import javax.persistence.Table;

/**
*@description： token对应接口实体类
*/

@ToString
@Table(name = "ZDYJK_TOKEN_URL")
public class ZdyjkTokenUrlDO {
    /** 主键*/
    @Id
    private String id;
    /** TOKEN ID*/
    private String tokenid;
    /** 接口路径*/
    private String url;
    /** 接口名称*/
    private String jkmc;

    public String getId() {
        return id;
    }

    public String getTokenid() {
        return tokenid;
    }

    public String getUrl() {
        return url;
    }

    public String getJkmc() {
        return jkmc;
    }

    /**
     * Setters assign without any check, so null, empty and repeated values are all accepted;
     * nothing here keeps id unique.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setTokenid(String tokenid) {
        this.tokenid = tokenid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setJkmc(String jkmc) {
        this.jkmc = jkmc;
    }
}
