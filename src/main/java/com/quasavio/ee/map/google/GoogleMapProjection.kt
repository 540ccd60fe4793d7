/*
 * Adapts a Google Maps Projection to MapProjection, converting LatLng types on each call. The
 * bounds getters read the projection's visible region every time rather than caching it.
 */
package com.quasavio.ee.map.google

import android.graphics.Point
import com.google.android.gms.maps.Projection
import com.quasavio.ee.map.contract.MapProjection
import com.quasavio.ee.shared.core.domain.model.LatLng

class GoogleMapProjection(private val projection: Projection) : MapProjection {
    override fun toScreenLocation(latLng: LatLng): Point = projection.toScreenLocation(latLng.toGmsLatLng())
    override val northeast: LatLng
        get() = projection.visibleRegion.latLngBounds.northeast.toLatLng()

    override val southwest: LatLng
        get() = projection.visibleRegion.latLngBounds.southwest.toLatLng()
}
