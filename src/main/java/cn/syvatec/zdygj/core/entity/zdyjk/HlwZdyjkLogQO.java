package cn.syvatec.zdygj.core.entity.zdyjk;

import lombok.Data;
import lombok.ToString;

/**
 * 接口日志查询条件
 */
@Data
@ToString
public class HlwZdyjkLogQO {
    /**
     * 接口名称
     */
    private String jkmc;

    /**
     * 查询开始时间
     */
    private String qssj;

    /**
     * 查询结束时间
     */
    private String jssj;

    /**
     * pageSize
     */
    private Integer size;

    /**
     * pageNo
     */
    private Integer page;
}
