/*
 * Runs a workflow definition step by step and fills templates with values from the run.
 * startWorkFlow fills each task's input against the state so far, records the task by alias in the
 * WorkFlowDTO, and hands it to the WorkFlowTask registered for its type. fill walks templates,
 * resolve looks up one reference, and getValueByPath does the dotted lookup also used by HttpTask.
 * All run state lives in the WorkFlowDTO; the executor keeps none.
 */
package cn.syvatec.zdygj.core.executor;

import cn.syvatec.zdygj.core.entity.zdylc.workflow.TaskDTO;
import cn.syvatec.zdygj.core.entity.zdylc.workflow.WorkFlowDTO;
import cn.syvatec.zdygj.core.entity.zdylc.workflow.WorkFlowDefDTO;
import cn.syvatec.zdygj.core.entity.zdylc.workflow.WorkFlowTask;
import cn.syvatec.zdygj.core.entity.zdylc.workflow.WorkflowTaskDefDTO;
import cn.syvatec.zdygj.core.enums.TaskType;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程执行器：按顺序执行流程任务，并以流程输入和各任务输出填充模板。
 * 模板引用：${workflow.input.a.b} 取流程输入，${任务alias.output.a.b} 取之前任务的输出。
 * 整个值只是一个引用时保留被引用值的JSON类型，引用夹在文本中时替换为其文本。
 */
public class DefaultExecutor {

    private static final Logger logger = LoggerFactory.getLogger(DefaultExecutor.class);

    /**
     * Group 1 is the text up to the first }, so references cannot contain } or nest.
     */
    private static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]+)}");

    private static final String WORKFLOW_INPUT = "workflow.input";

    private static final String OUTPUT = "output";

    /**
     * 执行流程
     * 任务按给定顺序执行；任务结束为 FAILED 或其类型没有注册的 WorkFlowTask 时流程停止，输出为 errorjson 填充的结果，
     * 否则输出为 output 模板填充的结果。
     * @param workFlowDef 流程定义
     * @param input 流程输入
     * @return 运行后的流程
     */
    public WorkFlowDTO startWorkFlow(WorkFlowDefDTO workFlowDef, Map input) {
        WorkFlowDTO workFlow = new WorkFlowDTO();
        workFlow.setInput(input);
        boolean failed = false;
        if (CollectionUtils.isNotEmpty(workFlowDef.getTasks())) {
            for (WorkflowTaskDefDTO taskDef : workFlowDef.getTasks()) {
                TaskDTO taskDTO = new TaskDTO();
                // EnumUtils returns null for an unknown or null name instead of throwing.
                taskDTO.setTaskType(EnumUtils.getEnum(TaskType.class, taskDef.getType()));
                taskDTO.setAlias(taskDef.getAlias());
                taskDTO.setName(taskDef.getName());
                taskDTO.setStatuspath(taskDef.getStatuspath());
                taskDTO.setSuccessstatus(taskDef.getSuccessstatus());
                taskDTO.setInputs(taskDef.getInput());
                if (taskDef.getInput() != null) {
                    // The input is filled before the task is stored, so it can only see earlier
                    // tasks.
                    taskDTO.setInputData((Map<String, Object>) fill(taskDef.getInput(), workFlow));
                }
                // The task is stored before it runs, so a failing task still appears in tasks; a
                // repeated alias replaces the earlier entry.
                workFlow.getTasks().put(taskDef.getAlias(), taskDTO);

                // A null type is treated like an unregistered one.
                WorkFlowTask workFlowTask = taskDef.getType() == null ? null : WorkFlowTask.get(taskDef.getType());
                if (workFlowTask == null) {
                    logger.error("流程[{}]任务[{}]类型[{}]未注册", workFlowDef.getName(), taskDef.getAlias(), taskDef.getType());
                    taskDTO.setStatus(TaskDTO.Status.FAILED);
                } else {
                    workFlowTask.start(workFlow, taskDTO);
                }
                // Only an explicit FAILED stops the run; any other status lets the loop continue.
                if (taskDTO.getStatus() == TaskDTO.Status.FAILED) {
                    logger.error("流程[{}]任务[{}]失败", workFlowDef.getName(), taskDef.getAlias());
                    failed = true;
                    break;
                }
            }
        }
        if (failed) {
            // A null errorjson parses to null, which fill returns unchanged, leaving outputs null.
            workFlow.setOutputs((Map<String, Object>) fill(JSONObject.parseObject(workFlowDef.getErrorjson(), HashMap.class), workFlow));
        } else {
            workFlow.setOutputs((Map<String, Object>) fill(workFlowDef.getOutput(), workFlow));
        }
        return workFlow;
    }

    /**
     * 以流程输入和任务输出填充模板：Map、List 逐项填充，字符串中的引用被替换，其他值原样保留
     * @param template 模板
     * @param workFlow 运行中的流程
     * @return 填充后的新对象
     */
    public Object fill(Object template, WorkFlowDTO workFlow) {
        if (template instanceof Map) {
            // A new LinkedHashMap keeps key order and leaves the template unmodified; keys become
            // strings via String.valueOf.
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) template).entrySet()) {
                result.put(String.valueOf(entry.getKey()), fill(entry.getValue(), workFlow));
            }
            return result;
        }
        if (template instanceof List) {
            List<Object> result = new ArrayList<>();
            for (Object item : (List<?>) template) {
                result.add(fill(item, workFlow));
            }
            return result;
        }
        if (template instanceof String) {
            String text = (String) template;
            Matcher matcher = REFERENCE.matcher(text);
            // A whole-string reference like "${t1.output.data}" returns the referenced object,
            // e.g. a Map or Integer, not its text.
            if (matcher.matches()) {
                return resolve(matcher.group(1), workFlow);
            }
            // Resets the matcher after matches() so find() and appendReplacement start from the
            // beginning of the text.
            matcher.reset();
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                Object value = resolve(matcher.group(1), workFlow);
                // Null becomes empty, strings are inserted raw and other values as JSON:
                // "id=${workflow.input.id}" with input {id: 7} gives "id=7".
                String replacement = value == null ? "" : (value instanceof String ? (String) value : JSON.toJSONString(value));
                // Keeps $ and backslash in values from being read as group references.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
            }
            matcher.appendTail(sb);
            return sb.toString();
        }
        return template;
    }

    /**
     * 取引用的值：workflow.input.a.b 或 任务alias.output.a.b，无法取到时为 null
     */
    private Object resolve(String reference, WorkFlowDTO workFlow) {
        // Trimming allows spaces inside ${ }; the dot check sends a name like workflow.inputs to
        // the task branch instead.
        reference = reference.trim();
        if (StringUtils.equals(reference, WORKFLOW_INPUT) || reference.startsWith(WORKFLOW_INPUT + ".")) {
            // The remaining path starts with a dot, which StringUtils.split drops, so
            // workflow.input alone returns the whole input.
            return getValueByPath(workFlow.getInput(), reference.substring(WORKFLOW_INPUT.length()));
        }
        // t1.output.data.0 gives alias t1 and rest output.data.0; with no dot, rest is empty and
        // the check below returns null.
        String alias = StringUtils.substringBefore(reference, ".");
        String rest = StringUtils.substringAfter(reference, ".");
        TaskDTO taskDTO = workFlow.getTasks().get(alias);
        if (taskDTO == null || !(StringUtils.equals(rest, OUTPUT) || rest.startsWith(OUTPUT + "."))) {
            return null;
        }
        return getValueByPath(taskDTO.getOutputData(), rest.substring(OUTPUT.length()));
    }

    /**
     * 按点分路径取值，如 data.list.0.name；路径为空时返回对象本身，取不到时为 null
     * @param data Map 或 List 组成的数据
     * @param path 点分路径
     * @return 路径上的值
     */
    public static Object getValueByPath(Object data, String path) {
        Object current = data;
        // A null path becomes empty and returns data itself. Example: data.list.0.name on
        // {data:{list:[{name:"a"}]}} walks Map, Map, List, Map and returns "a".
        for (String key : StringUtils.split(StringUtils.defaultString(path), ".")) {
            if (current instanceof Map) {
                // A missing key yields null, and any further key then returns null.
                current = ((Map) current).get(key);
            } else if (current instanceof List && StringUtils.isNumeric(key) && Integer.parseInt(key) < ((List) current).size()) {
                current = ((List) current).get(Integer.parseInt(key));
            } else {
                return null;
            }
        }
        return current;
    }
}
