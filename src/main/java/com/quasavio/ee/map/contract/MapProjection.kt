/*
 * Converts geographic coordinates to screen pixels and exposes the visible region's corners. ZERO
 * answers every query with the origin: pixel 0,0 and both corners at 0,0.
 */
package com.quasavio.ee.map.contract

import android.graphics.Point
import com.quasavio.ee.shared.core.domain.model.LatLng

interface MapProjection {
    fun toScreenLocation(latLng: LatLng): Point
    val northeast: LatLng
    val southwest: LatLng

    companion object {
        val ZERO: MapProjection = object : MapProjection {
            override fun toScreenLocation(latLng: LatLng): Point = Point(0, 0)
            override val northeast: LatLng = LatLng(0.0, 0.0)
            override val southwest: LatLng = LatLng(0.0, 0.0)
        }
    }
}
