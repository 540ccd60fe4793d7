/*
 * Decodes a polyline-encoded string into LatLng points. Each point is a latitude and a longitude
 * offset, added to running totals and scaled by 1e-5.
 */
package com.quasavio.ee.api.typeadapters;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GeoRouteResponseTypeAdapter {

    public static List<LatLng> listFromEncodedPath(String encodedPath) {
        // Null or empty input yields null, not an empty list.
        if ((encodedPath == null) || encodedPath.isEmpty()) {
            return null;
        }

        int len = encodedPath.length();
        List<LatLng> path = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;

        while (index < len) {

            int result = 1;
            int shift = 0;

            // Each character minus 64 is a 5-bit chunk shifted into result, and a chunk of 0x1f or
            // more means another follows; for "?" (63), b is -1, result becomes 0 and the loop
            // stops.
            for (;;) {
                int b = (int) encodedPath.charAt(index++) - 64;
                result += b << shift;
                shift += 5;

                if (b < 0x1f) {
                    break;
                }
            }
            // An odd result is negative: 3 gives ~1, which is -2, while 4 gives 2.
            lat += (result % 2) != 0 ? ~(result >> 1) : (result >> 1);

            result = 1;
            shift = 0;

            for (;;) {
                int b = (int) encodedPath.charAt(index++) - 64;
                result += b << shift;
                shift += 5;

                if (b < 0x1f) {
                    break;
                }
            }
            lng += (result % 2) != 0 ? ~(result >> 1) : (result >> 1);
            path.add(new LatLng((double) lat * 1e-5, (double) lng * 1e-5));

        }

        return path;
    }
}
