package cn.syvatec.zdygj.core.vo;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * @Description 自定义接口统一配置表日志表VO
 */
@ToString
public class HlwZdyjkLogVO {
    /**
     * 用户ID
     */
    @Getter
    @Setter
    private String userid;

    /**
     * 接口ID
     */
    @Getter
    @Setter
    private String jkid;

    /**
     * 接口名称
     */
    @Getter
    @Setter
    private String jkmc;

    /**
     * 传入路径
     */
    @Getter
    @Setter
    private String crlj;

    /**
     * 消息头
     */
    @Getter
    @Setter
    private String head;

    /**
     * 消息体
     */
    @Getter
    @Setter
    private String body;

    /**
     * 调用时间
     */
    @Getter
    @Setter
    private Date dysj;

    /**
     * 结果
     */
    @Getter
    @Setter
    private String result;
}
