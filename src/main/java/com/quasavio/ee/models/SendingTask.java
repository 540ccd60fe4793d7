/*
 * Immutable record of a task id, a driver id, an int distance and a vehicle image string; the ids
 * and distance are primitives and cannot be null, while vehicleImage can.
 */
package com.quasavio.ee.models;

public class SendingTask {
    public final long taskId;
    public final long driverId;
    public final int distance;
    public final String vehicleImage;

    public SendingTask(long taskId, long driverId, int distance, String vehicleImage) {
        this.taskId = taskId;
        this.driverId = driverId;
        this.distance = distance;
        this.vehicleImage = vehicleImage;
    }

    @Override
    public String toString() {
        return "SendingTask{" +
                "taskId=" + taskId +
                ", driverId=" + driverId +
                ", distance=" + distance +
                ", vehicleImage='" + vehicleImage + '\'' +
                '}';
    }
}
