package cn.syvatec.zdygj.core.entity.zdylc.workflow;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 流程定义：由 HlwLcpzZbDO 复制属性而来，output 为解析后的输出模板，tasks 按执行顺序排列。
 * errorjson 保持文本，流程失败时由执行器解析填充。
 */
@Data
public class WorkFlowDefDTO {
    /** 流程id*/
    private String wfdid;
    /** 流程名称*/
    private String name;
    /** 唯一英文标识*/
    private String alias;
    /** 输出模板*/
    private Map<String, Object> output;
    /** 失败时的输出模板（JSON文本）*/
    private String errorjson;
    /** 任务定义*/
    private List<WorkflowTaskDefDTO> tasks;
}
