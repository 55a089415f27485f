package cn.syvatec.zdygj.core.entity.zdylc.workflow;

import lombok.Data;

import java.util.Map;

/**
 * 任务定义：由 HlwLcpzTaskDO 复制属性而来，input 为解析后的输入模板。
 */
@Data
public class WorkflowTaskDefDTO {
    /** 任务名称*/
    private String name;
    /** 任务类型，WorkFlowTask 的注册名，如 HTTP*/
    private String type;
    /** 任务编号（英文唯一），模板中以 ${alias.output.x} 引用*/
    private String alias;
    /** 输入模板*/
    private Map<String, Object> input;
    /** 状态路径*/
    private String statuspath;
    /** 成功状态*/
    private String successstatus;
    /** 顺序号*/
    private String sxh;
}
