/*
 * Immutable holder of one long task id; toString prints TaskCancelled{taskId=...}.
 */
package com.quasavio.ee.models;

public class TaskCancelled {
  public final long taskId;

  public TaskCancelled(long taskId) {
    this.taskId = taskId;
  }

  @Override
  public String toString() {
    return "TaskCancelled{" +
            "taskId=" + taskId +
            '}';
  }
}
