/*
 * Mutable state of one workflow run, built up by the executor.
 */
package cn.syvatec.zdygj.core.entity.zdylc.workflow;

import lombok.Data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 运行中的流程：流程输入、已执行任务（按 alias，执行顺序）和流程输出。
 */
@Data
public class WorkFlowDTO {
    private Map<String, Object> input;
    /**
     * Insertion-ordered, so iteration follows execution order.
     */
    private Map<String, TaskDTO> tasks = new LinkedHashMap<>();
    private Map<String, Object> outputs;
}
