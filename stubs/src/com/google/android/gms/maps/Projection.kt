// Stand-in for the Google Maps SDK for Android (play-services-maps; it needs Google Play services
// and can't draw under Robolectric): converts between screen pixels and LatLng for the camera at
// the moment the projection was taken (Web Mercator, no tilt or rotation).
package com.google.android.gms.maps

import android.graphics.Point
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.VisibleRegion
import kotlin.math.roundToInt

class Projection internal constructor(
    private val camera: CameraPosition,
    private val viewport: MapViewport,
) {
    fun toScreenLocation(location: LatLng): Point {
        val p = viewport.toScreen(camera, location)
        return Point(p.x.roundToInt(), p.y.roundToInt())
    }

    fun fromScreenLocation(point: Point): LatLng = viewport.fromScreen(camera, point.x.toFloat(), point.y.toFloat())

    val visibleRegion: VisibleRegion
        get() = viewport.visibleRegion(camera)
}
