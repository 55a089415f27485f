/*
 * Maps a row of the ZDYJK_TOKEN table with id as the primary key. It holds the user id, name, ip,
 * expiry date and an integer validity period as plain fields behind getters and setters.
 */
package cn.syvatec.zdygj.core.entity.zdyjk;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;

import lombok.ToString;

@ToString
@Table(name = "ZDYJK_TOKEN")
public class ZdyjkTokenDO {

    @Id
    private String id;//ID
    private String userid;//userid
    private String ip;//ip
    /**
     * Stored independently of yxsj; no code here derives one from the other.
     */
    private Date limitdate;//过期时间
    private Integer yxsj;//有效时间
    private String username;//用户名;

    public String getId() {
        return id;
    }

    public String getUserid() {
        return userid;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Returns the stored Date itself, so changing it changes the expiry held here.
     */
    public Date getLimitdate() {
        return limitdate;
    }

    public Integer getYxsj() {
        return yxsj;
    }

    public String getUsername() {
        return username;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLimitdate(Date limitdate) {
        this.limitdate = limitdate;
    }

    public void setYxsj(Integer yxsj) {
        this.yxsj = yxsj;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
