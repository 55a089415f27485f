package cn.syvatec.zdygj.core.entity.zdylc;

import lombok.Data;
import lombok.ToString;

/**
 * 流程管理查询条件
 */
@Data
@ToString
public class HlwZdylcQO {
    /**
     * 流程名称（模糊查询）
     */
    private String name;

    /**
     * pageSize
     */
    private Integer size;

    /**
     * pageNo
     */
    private Integer page;
}
