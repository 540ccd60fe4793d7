/*
 * Blends two coordinates by taking a straight-line mix of latitude and longitude separately; the
 * car marker uses it to move along each segment.
 */
package com.quasavio.ee.presentation.common.map

import com.google.android.gms.maps.model.LatLng

interface LatLngInterpolator {
    fun interpolate(fraction: Float, start: LatLng, end: LatLng): LatLng

    class Linear : LatLngInterpolator {
        override fun interpolate(fraction: Float, start: LatLng, end: LatLng): LatLng {
            // Example: fraction 0.5 between latitude 10 and 20 gives 15.
            val lat = (end.latitude - start.latitude) * fraction + start.latitude
            val lng = (end.longitude - start.longitude) * fraction + start.longitude
            return LatLng(lat, lng)
        }
    }
}
