/*
 * Immutable holder of one long task id; toString prints InPlace{taskId=...}.
 */
package com.quasavio.ee.models;

public class InPlace {
    public final long taskId;

    public InPlace(long taskId) {
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        return "InPlace{" +
                "taskId=" + taskId +
                '}';
    }
}
