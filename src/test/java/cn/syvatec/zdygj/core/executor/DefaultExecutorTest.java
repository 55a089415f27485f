/*
 * Runs small workflows through DefaultExecutor using a test task type that copies its input to its
 * output. The tests check how ${...} references resolve in task inputs, in the workflow output and
 * in the error template. They also check that tasks run in list order, and that a failed or
 * unregistered task stops the flow and produces the error output instead of the normal one.
 */
package cn.syvatec.zdygj.core.executor;

import cn.syvatec.zdygj.core.entity.zdylc.workflow.TaskDTO;
import cn.syvatec.zdygj.core.entity.zdylc.workflow.WorkFlowDTO;
import cn.syvatec.zdygj.core.entity.zdylc.workflow.WorkFlowDefDTO;
import cn.syvatec.zdygj.core.entity.zdylc.workflow.WorkFlowTask;
import cn.syvatec.zdygj.core.entity.zdylc.workflow.WorkflowTaskDefDTO;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class DefaultExecutorTest {

    /** Aliases of the tasks in the order they ran. */
    private static final List<String> RAN = new ArrayList<>();

    /** Echoes its filled input as its output; fails when the input says so. */
    static {
        // The instance is not kept anywhere, so the WorkFlowTask constructor must register it
        // under FLOWS_ECHO for the executor to find it; the static block does this once, when the
        // class loads.
        new WorkFlowTask("FLOWS_ECHO") {
            @Override
            public void start(WorkFlowDTO workFlowDTO, TaskDTO taskDTO) {
                RAN.add(taskDTO.getAlias());
                taskDTO.setOutputData(taskDTO.getInputData());
                // Only a Boolean true under fail marks the task FAILED; the string "true" or any
                // other value completes it.
                taskDTO.setStatus(Boolean.TRUE.equals(taskDTO.getInputData().get("fail")) ? TaskDTO.Status.FAILED : TaskDTO.Status.COMPLETED);
            }
        };
    }

    private static WorkflowTaskDefDTO task(String alias, String type, String input) {
        WorkflowTaskDefDTO task = new WorkflowTaskDefDTO();
        task.setAlias(alias);
        task.setType(type);
        task.setInput(JSON.parseObject(input, HashMap.class));
        return task;
    }

    private static Map<String, Object> run(String input, String output, WorkflowTaskDefDTO... tasks) {
        WorkFlowDefDTO def = new WorkFlowDefDTO();
        def.setOutput(JSON.parseObject(output, HashMap.class));
        // Every run shares this error template; in the failure cases it reads b's why and a's v.
        def.setErrorjson("{\"error\":\"${b.output.why}\",\"at\":\"failed after ${a.output.v}\"}");
        def.setTasks(Arrays.asList(tasks));
        // RAN is static and shared by all tests, so it is cleared at the start of each run.
        RAN.clear();
        return new DefaultExecutor().startWorkFlow(def, JSON.parseObject(input, HashMap.class)).getOutputs();
    }

    @Test
    public void referencesKeepTheirJsonTypeAloneAndBecomeTextInsideAString() {
        // Trace: the workflow input a.n is 5, and task a's v is a reference standing alone, so it
        // stays the number 5; b.n is therefore also 5. b.list stays the array, and list.1.k takes
        // element 1 and then key k, giving x. Inside a longer string each reference becomes its
        // JSON text, so text reads n=5, list=[1,{"k":"x"}], k=x. A missing reference on its own
        // gives null, but inside text it gives nothing, so <${zz.output.v}> gives <>. Non-string
        // values such as 7 pass through.
        Map<String, Object> out = run("{\"a\":{\"n\":5,\"list\":[1,{\"k\":\"x\"}]}}",
                "{\"n\":\"${b.output.n}\",\"list\":\"${b.output.list}\",\"k\":\"${b.output.list.1.k}\",\"text\":\"${b.output.text}\","
                        + "\"nested\":[{\"v\":\"${a.output.v}\"}],\"missing\":\"${b.output.none}\",\"gap\":\"<${zz.output.v}>\",\"plain\":7}",
                task("a", "FLOWS_ECHO", "{\"v\":\"${workflow.input.a.n}\"}"),
                task("b", "FLOWS_ECHO", "{\"n\":\"${a.output.v}\",\"list\":\"${workflow.input.a.list}\","
                        + "\"text\":\"n=${a.output.v}, list=${workflow.input.a.list}, k=${workflow.input.a.list.1.k}\"}"));

        assertEquals(5, out.get("n"));
        assertEquals(JSON.parseArray("[1,{\"k\":\"x\"}]"), JSON.toJSON(out.get("list")));
        assertEquals("x", out.get("k"));
        assertEquals("n=5, list=[1,{\"k\":\"x\"}], k=x", out.get("text"));
        // References inside nested arrays and objects are resolved too, keeping the number type.
        assertEquals(5, ((Map) ((List) out.get("nested")).get(0)).get("v"));
        assertNull(out.get("missing"));
        assertEquals("<>", out.get("gap"));
        assertEquals(7, out.get("plain"));
    }

    @Test
    public void tasksRunInGivenOrderAndAFailedOrUnregisteredTaskStopsTheFlow() {
        // Tasks named c, a and b run in that list order, not sorted by alias, and the output reads
        // c's v as 3.
        Map<String, Object> done = run("{}", "{\"last\":\"${c.output.v}\"}",
                task("c", "FLOWS_ECHO", "{\"v\":3}"), task("a", "FLOWS_ECHO", "{\"v\":1}"), task("b", "FLOWS_ECHO", "{\"v\":2}"));
        assertEquals(Arrays.asList("c", "a", "b"), RAN);
        assertEquals(3, done.get("last"));

        // b fails, so c never runs. The output is the error template instead, with b.output.why
        // giving bad and a.output.v giving 1, and the normal key ok is absent.
        Map<String, Object> failed = run("{}", "{\"ok\":true}",
                task("a", "FLOWS_ECHO", "{\"v\":1}"), task("b", "FLOWS_ECHO", "{\"fail\":true,\"why\":\"bad\"}"),
                task("c", "FLOWS_ECHO", "{\"v\":3}"));
        assertEquals(Arrays.asList("a", "b"), RAN);
        assertEquals("bad", failed.get("error"));
        assertEquals("failed after 1", failed.get("at"));
        assertFalse(failed.containsKey("ok"));

        // An unregistered type also stops the flow: only a runs, c is skipped, and the error
        // template replaces the normal output.
        Map<String, Object> unregistered = run("{}", "{\"ok\":true}",
                task("a", "FLOWS_ECHO", "{\"v\":1}"), task("b", "FLOWS_NO_SUCH_TYPE", "{}"), task("c", "FLOWS_ECHO", "{}"));
        assertEquals(Arrays.asList("a"), RAN);
        assertEquals("failed after 1", unregistered.get("at"));
        assertFalse(unregistered.containsKey("ok"));
    }
}
