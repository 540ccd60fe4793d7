/*
 * Holds a boxed Long task id, so unlike the primitive ids elsewhere it may be null.
 */
package com.quasavio.ee.models;

public class TaskId {
    public final Long taskId;

    public TaskId(Long taskId) {
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        return "TaskId{" +
                "taskId=" + taskId +
                '}';
    }
}
