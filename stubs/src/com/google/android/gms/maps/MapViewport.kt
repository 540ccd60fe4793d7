// Stand-in for the Google Maps SDK for Android (play-services-maps; it needs Google Play services
// and can't draw under Robolectric): the Web-Mercator maths shared by MapView and the Compose map.
// The world is 256 dp wide at zoom 0 and doubles with each zoom level; the camera target sits in
// the middle of the area left free by the padding.
package com.google.android.gms.maps

import android.graphics.PointF
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.VisibleRegion
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh

internal class MapViewport(
    val width: Int,
    val height: Int,
    val density: Float,
    val padLeft: Int = 0,
    val padTop: Int = 0,
    val padRight: Int = 0,
    val padBottom: Int = 0,
) {
    val isLaidOut: Boolean get() = width > 0 && height > 0

    val centerX: Float get() = padLeft + (width - padLeft - padRight) / 2f
    val centerY: Float get() = padTop + (height - padTop - padBottom) / 2f

    fun worldSize(zoom: Float): Double = TILE_DP * density * 2.0.pow(zoom.toDouble())

    fun toScreen(camera: CameraPosition, point: LatLng): PointF {
        val ws = worldSize(camera.zoom)
        var dx = mercatorX(point.longitude) - mercatorX(camera.target.longitude)
        if (dx > 0.5) dx -= 1.0 else if (dx < -0.5) dx += 1.0
        val dy = mercatorY(point.latitude) - mercatorY(camera.target.latitude)
        return PointF((centerX + dx * ws).toFloat(), (centerY + dy * ws).toFloat())
    }

    fun fromScreen(camera: CameraPosition, x: Float, y: Float): LatLng {
        val ws = worldSize(camera.zoom)
        val mx = mercatorX(camera.target.longitude) + (x - centerX) / ws
        val my = (mercatorY(camera.target.latitude) + (y - centerY) / ws).coerceIn(0.0, 1.0)
        return LatLng(latitudeOf(my), mx * 360.0 - 180.0)
    }

    /** Moves the camera by a drag of (dx, dy) pixels and scales it by [scale] around (focusX, focusY). */
    fun pan(camera: CameraPosition, dx: Float, dy: Float, scale: Float = 1f, focusX: Float = centerX, focusY: Float = centerY): CameraPosition {
        val zoom = clampZoom(camera.zoom + log2(scale.toDouble()).toFloat())
        val focus = fromScreen(camera, focusX, focusY)
        val ws = worldSize(zoom)
        // after zooming, the focus point stays under the fingers, which moved by (dx, dy)
        val mx = mercatorX(focus.longitude) - (focusX + dx - centerX) / ws
        val my = (mercatorY(focus.latitude) - (focusY + dy - centerY) / ws).coerceIn(0.0, 1.0)
        return CameraPosition(LatLng(latitudeOf(my), mx * 360.0 - 180.0), zoom, camera.tilt, camera.bearing)
    }

    fun visibleRegion(camera: CameraPosition): VisibleRegion {
        val nearLeft = fromScreen(camera, 0f, height.toFloat())
        val nearRight = fromScreen(camera, width.toFloat(), height.toFloat())
        val farLeft = fromScreen(camera, 0f, 0f)
        val farRight = fromScreen(camera, width.toFloat(), 0f)
        return VisibleRegion(nearLeft, nearRight, farLeft, farRight, LatLngBounds(nearLeft, farRight))
    }

    /** The camera that shows [bounds] as large as fits inside the padded viewport less [padding] px. */
    fun fit(bounds: LatLngBounds, padding: Int): CameraPosition {
        check(isLaidOut) {
            "Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. Most likely, layout has not yet occurred for the map view."
        }
        val w = width - padLeft - padRight - 2 * padding
        val h = height - padTop - padBottom - 2 * padding
        check(w > 0 && h > 0) { "Error using newLatLngBounds(LatLngBounds, int): View size is too small after padding is applied." }
        val x1 = mercatorX(bounds.southwest.longitude)
        var x2 = mercatorX(bounds.northeast.longitude)
        if (x2 < x1) x2 += 1.0
        val y1 = mercatorY(bounds.northeast.latitude)
        val y2 = mercatorY(bounds.southwest.latitude)
        val unit = TILE_DP * density
        val zoom = min(log2(w / (max(x2 - x1, 1e-12) * unit)), log2(h / (max(y2 - y1, 1e-12) * unit)))
        val center = LatLng(latitudeOf((y1 + y2) / 2), (x1 + x2) / 2 * 360.0 - 180.0)
        return CameraPosition(center, clampZoom(zoom.toFloat()), 0f, 0f)
    }

    /** Screen pixels per metre at [latitude] and [zoom]. */
    fun pixelsPerMeter(latitude: Double, zoom: Float): Double =
        worldSize(zoom) / (EARTH_CIRCUMFERENCE_M * cos(Math.toRadians(latitude)))

    /** Offset and spacing of the tile grid, for drawing a background that visibly moves with the camera. */
    fun gridStep(camera: CameraPosition): Triple<Float, Float, Float> {
        val step = (TILE_DP * density * 2.0.pow((camera.zoom - floor(camera.zoom)).toDouble())).toFloat()
        val ws = worldSize(camera.zoom)
        val ox = (centerX - (mercatorX(camera.target.longitude) * ws) % step).toFloat()
        val oy = (centerY - (mercatorY(camera.target.latitude) * ws) % step).toFloat()
        return Triple(((ox % step) + step) % step, ((oy % step) + step) % step, step)
    }

    fun withPadding(left: Int, top: Int, right: Int, bottom: Int) = MapViewport(width, height, density, left, top, right, bottom)

    fun withSize(width: Int, height: Int) = MapViewport(width, height, density, padLeft, padTop, padRight, padBottom)

    companion object {
        const val TILE_DP = 256.0
        const val MIN_ZOOM = 2f
        const val MAX_ZOOM = 21f
        private const val MAX_LATITUDE = 85.05112878
        private const val EARTH_CIRCUMFERENCE_M = 40_075_016.686

        fun clampZoom(zoom: Float): Float = zoom.coerceIn(MIN_ZOOM, MAX_ZOOM)

        fun mercatorX(longitude: Double): Double = (longitude + 180.0) / 360.0

        fun mercatorY(latitude: Double): Double {
            val s = sin(Math.toRadians(latitude.coerceIn(-MAX_LATITUDE, MAX_LATITUDE)))
            return 0.5 - ln((1 + s) / (1 - s)) / (4 * PI)
        }

        fun latitudeOf(mercatorY: Double): Double = Math.toDegrees(atan(sinh(PI * (1 - 2 * mercatorY))))

        /** The camera between [from] and [to] at [fraction], moving in Mercator space the short way round. */
        fun interpolate(from: CameraPosition, to: CameraPosition, fraction: Float): CameraPosition {
            val x1 = mercatorX(from.target.longitude)
            var x2 = mercatorX(to.target.longitude)
            if (x2 - x1 > 0.5) x2 -= 1.0 else if (x2 - x1 < -0.5) x2 += 1.0
            val y1 = mercatorY(from.target.latitude)
            val y2 = mercatorY(to.target.latitude)
            val f = fraction.toDouble()
            return CameraPosition(
                LatLng(latitudeOf(y1 + (y2 - y1) * f), (x1 + (x2 - x1) * f) * 360.0 - 180.0),
                from.zoom + (to.zoom - from.zoom) * fraction,
                from.tilt + (to.tilt - from.tilt) * fraction,
                from.bearing + (to.bearing - from.bearing) * fraction,
            )
        }
    }
}
