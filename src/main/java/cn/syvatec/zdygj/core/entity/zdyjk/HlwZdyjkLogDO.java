package cn.syvatec.zdygj.core.entity.zdyjk;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.ToString;

/**
 * 自定义接口调用日志
 */
@Data
@ToString
@Table(name = "HLW_ZDYJK_LOG")
public class HlwZdyjkLogDO {
    /**
     * 主键
     */
    @Id
    private String id;

    /**
     * 用户ID
     */
    private String userid;

    /**
     * 接口ID
     */
    private String jkid;

    /**
     * 接口名称
     */
    private String jkmc;

    /**
     * 传入路径
     */
    private String crlj;

    /**
     * 消息头
     */
    private String head;

    /**
     * 消息体
     */
    private String body;

    /**
     * 调用时间
     */
    private Date dysj;

    /**
     * 结果
     */
    private String result;
}
