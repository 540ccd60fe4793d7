/*
 * Immutable pair of a long task id and an int delayMins value; both are primitives, so neither can
 * be null.
 */
package com.quasavio.ee.models;

public class TaskDelay {
    public final long taskId;
    public final int delayMins;

    public TaskDelay(long taskId, int delayMins) {
        this.taskId = taskId;
        this.delayMins = delayMins;
    }

    @Override
    public String toString() {
        return "TaskDelay{" +
                "taskId=" + taskId +
                ", delayMins=" + delayMins +
                '}';
    }
}
