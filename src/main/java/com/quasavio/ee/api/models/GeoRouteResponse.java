/*
 * An immutable result of a route lookup: a distance, a duration, a line string and a list of map
 * coordinates, each set once in the constructor and read directly as public final fields.
 */
package com.quasavio.ee.api.models;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class GeoRouteResponse {
    public final Integer distance;
    public final Integer duration;
    public final String line;
    public final List<LatLng> points;

    public GeoRouteResponse(Integer distance, Integer duration, String line, List<LatLng> points) {
        this.distance = distance;
        this.duration = duration;
        this.line = line;
        this.points = points;
    }

    @Override
    public String toString() {
        // The text covers distance, duration and line only; the points list is left out.
        return "GeoRouteResponse{" +
                "distance=" + distance +
                ", duration=" + duration +
                ", line='" + line + '\'' +
                '}';
    }
}
