/*
 * Immutable record of a long driver id, a long task id and map coordinates; toString prints the
 * coordinates under the label latLng, not coords.
 */
package com.quasavio.ee.models;

import com.google.android.gms.maps.model.LatLng;

public class DriverChanged {
    public final long driverId;
    public final long taskId;
    public final LatLng coords;

    public DriverChanged(long driverId, long taskId, LatLng coords) {
        this.driverId = driverId;
        this.taskId = taskId;
        this.coords = coords;
    }

    @Override
    public String toString() {
        return "DriverChanged{" +
                "driverId=" + driverId +
                ", taskId=" + taskId +
                ", latLng=" + coords +
                '}';
    }
}
