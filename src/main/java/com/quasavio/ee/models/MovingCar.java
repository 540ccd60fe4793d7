/*
 * Pairs an int id with map coordinates as an immutable value; equality stays by reference, since
 * equals and hashCode are not overridden.
 */
package com.quasavio.ee.models;

import com.google.android.gms.maps.model.LatLng;

public class MovingCar {
    public final int id;
    public final LatLng latLng;

    public MovingCar(int id, LatLng latLng) {
        this.id = id;
        this.latLng = latLng;
    }

    @Override
    public String toString() {
        return "MovingCar{" +
                "id=" + id +
                ", latLng=" + latLng +
                '}';
    }
}
