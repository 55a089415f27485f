/*
 * Lombok generates accessors, equals, hashCode and toString for a task's settings and run data;
 * inputData and outputData start as empty HashMaps, while inputs, status and runtimeResultData
 * start null.
 */
package cn.syvatec.zdygj.core.entity.zdylc.workflow;

import cn.syvatec.zdygj.core.enums.TaskType;
import lombok.Data;

import java.util.HashMap;
import java.util.Map;

@Data
public class TaskDTO {
    private TaskType taskType;
    private String alias;
    private String name;
    private String statuspath;
    private String successstatus;
    private Map<String,Object> inputs;
    private Map<String,Object> inputData = new HashMap<>();
    private Status status;
    private Map<String,Object> outputData = new HashMap<>();
    private String runtimeResultData;

    public enum Status{
        FAILED,COMPLETED;
    }
}
