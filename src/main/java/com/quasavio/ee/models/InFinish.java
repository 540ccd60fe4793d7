/*
 * Immutable holder of one long task id; toString prints it as InFinish{taskId=...}.
 */
package com.quasavio.ee.models;

public class InFinish {
    public final long taskId;

    public InFinish(long taskId) {
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        return "InFinish{" +
                "taskId=" + taskId +
                '}';
    }
}
