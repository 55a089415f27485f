/*
 * Keeps a shared static registry of task instances keyed by name, so code can find a task by that
 * key and call its start.
 */
package cn.syvatec.zdygj.core.entity.zdylc.workflow;

import java.util.concurrent.ConcurrentHashMap;

public abstract class WorkFlowTask {
    private static ConcurrentHashMap<String, WorkFlowTask> registry = new ConcurrentHashMap<String, WorkFlowTask>();
    private String name;

    public WorkFlowTask(String name) {
        this.name = name;
        // A null name throws NullPointerException; a repeated name replaces the earlier instance.
        registry.put(name, this);
    }

    public abstract void start(WorkFlowDTO workFlowDTO,TaskDTO taskDTO);

    public static WorkFlowTask get(String type)
    {
        // Returns null when no task is registered under this key.
        return registry.get(type);
    }
}
