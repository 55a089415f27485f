/*
 * Runs one HTTP call as a workflow step and records the outcome on the TaskDTO the executor passes
 * in. start reads url, method and body from the already filled inputData and sends the request
 * through the injected HttpClientService. It keeps the raw text and the parsed JSON on the task,
 * then decides the status with DefaultExecutor.getValueByPath, so later tasks and output templates
 * can reference ${alias.output...}.
 */
package cn.syvatec.zdygj.core.entity.zdylc;

import cn.syvatec.zdygj.core.entity.zdylc.workflow.TaskDTO;
import cn.syvatec.zdygj.core.entity.zdylc.workflow.WorkFlowDTO;
import cn.syvatec.zdygj.core.entity.zdylc.workflow.WorkFlowTask;
import cn.syvatec.zdygj.core.enums.TaskType;
import cn.syvatec.zdygj.core.executor.DefaultExecutor;
import cn.syvatec.zdygj.core.service.HttpClientService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP 任务：输入 url、method（GET 或 POST，默认 POST）、body（以JSON发送）。
 * 返回的JSON放入 outputData，原文放入 runtimeResultData；statuspath 为空或返回中该路径的值等于 successstatus 时为 COMPLETED，
 * 否则（包括请求失败）为 FAILED。
 */
public class HttpTask extends WorkFlowTask {

    private static final Logger logger = LoggerFactory.getLogger(HttpTask.class);

    private static final String CHARSET = "UTF-8";

    private HttpClientService httpClientService;

    public HttpTask(HttpClientService httpClientService) {
        super(TaskType.HTTP.name());
        this.httpClientService = httpClientService;
    }

    @Override
    public void start(WorkFlowDTO workFlowDTO, TaskDTO taskDTO) {
        Map<String, Object> inputData = taskDTO.getInputData();
        // Every exception ends as FAILED instead of propagating to the executor, including a
        // ClassCastException when url or method is not a String.
        try {
            String url = (String) inputData.get("url");
            String method = (String) inputData.get("method");
            Object body = inputData.get("body");
            String result;
            // A null or unrecognised method is not GET, so it sends a POST.
            if (StringUtils.equalsIgnoreCase(method, "GET")) {
                result = httpClientService.doGet(new HttpGet(url));
            } else {
                HttpPost httpPost = new HttpPost(url);
                // A String body is sent as is; other objects, such as a filled Map, are serialized
                // with fastjson, and a null body becomes {}.
                String bodyJson = body == null ? "{}" : (body instanceof String ? (String) body : JSON.toJSONString(body));
                httpPost.setEntity(new StringEntity(bodyJson, ContentType.APPLICATION_JSON));
                result = httpClientService.doPost(httpPost, CHARSET);
            }
            taskDTO.setRuntimeResultData(result);
            JSONObject reply = JSONObject.parseObject(result);
            // Blank reply text parses to null, so outputData is not set and references to it
            // resolve to null.
            if (reply != null) {
                taskDTO.setOutputData(reply);
            }
            if (StringUtils.isBlank(taskDTO.getStatuspath())) {
                taskDTO.setStatus(TaskDTO.Status.COMPLETED);
            } else {
                // Example: statuspath code, successstatus 0 and reply {"code":0} give 0, whose
                // text equals "0", so the task is COMPLETED; a missing code gives null and FAILED.
                Object status = DefaultExecutor.getValueByPath(reply, taskDTO.getStatuspath());
                taskDTO.setStatus(status != null && StringUtils.equals(status.toString(), taskDTO.getSuccessstatus())
                        ? TaskDTO.Status.COMPLETED : TaskDTO.Status.FAILED);
            }
        } catch (Exception ex) {
            logger.error("HTTP任务[{}]请求失败：{}", taskDTO.getAlias(), ex.getMessage(), ex);
            taskDTO.setStatus(TaskDTO.Status.FAILED);
        }
    }
}
