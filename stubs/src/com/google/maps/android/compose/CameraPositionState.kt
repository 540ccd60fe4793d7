// Stand-in for Maps Compose (maps-compose; it wraps the Google Maps SDK, which needs Google Play
// services): the camera of a GoogleMap composable as Compose state. position, isMoving and
// projection are snapshot state; projection is null until the map has been laid out. animate()
// moves the camera over frames and is cancelled by a newer animation or a gesture.
package com.google.maps.android.compose

import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.setValue
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.MapViewport
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlinx.coroutines.CancellationException

class CameraPositionState(
    position: CameraPosition = CameraPosition(LatLng(0.0, 0.0), 0f, 0f, 0f),
) {
    var position: CameraPosition by mutableStateOf(position)

    var isMoving: Boolean by mutableStateOf(false)
        private set

    internal var viewport: MapViewport? by mutableStateOf(null)

    internal var targetBounds: LatLngBounds? = null

    /** Bumped by every movement; an animation that sees a newer one stops. */
    private var movement = 0

    val projection: Projection?
        get() = viewport?.takeIf { it.isLaidOut }?.let { Projection(position, it) }

    suspend fun animate(update: CameraUpdate, durationMs: Int = Int.MAX_VALUE) {
        val from = position
        val to = update.resolve(from, viewport?.takeIf { it.isLaidOut })
        val mine = ++movement
        isMoving = true
        try {
            if (durationMs <= 0) {
                set(to)
            } else {
                val duration = if (durationMs == Int.MAX_VALUE) DEFAULT_DURATION_MS else durationMs
                androidx.compose.animation.core.animate(0f, 1f, animationSpec = tween(duration)) { value, _ ->
                    if (movement != mine) throw CancellationException("Camera animation was interrupted by a newer movement")
                    set(MapViewport.interpolate(from, to, value))
                }
                set(to)
            }
        } finally {
            if (movement == mine) isMoving = false
        }
    }

    internal fun startGesture() {
        movement++
        isMoving = true
    }

    internal fun gesture(dx: Float, dy: Float, scale: Float, focusX: Float, focusY: Float) {
        val vp = viewport ?: return
        set(vp.pan(position, dx, dy, scale, focusX, focusY))
    }

    internal fun endGesture() {
        movement++
        isMoving = false
    }

    internal fun set(camera: CameraPosition) {
        var target = camera.target
        targetBounds?.let { b ->
            target = LatLng(
                target.latitude.coerceIn(b.southwest.latitude, b.northeast.latitude),
                target.longitude.coerceIn(b.southwest.longitude, b.northeast.longitude),
            )
        }
        position = CameraPosition(target, MapViewport.clampZoom(camera.zoom), camera.tilt, camera.bearing)
    }

    companion object {
        private const val DEFAULT_DURATION_MS = 300

        /** Saves the camera as [lat, lng, zoom, tilt, bearing]. */
        val Saver: Saver<CameraPositionState, ArrayList<Double>> = Saver(
            save = { state ->
                val p = state.position
                arrayListOf(p.target.latitude, p.target.longitude, p.zoom.toDouble(), p.tilt.toDouble(), p.bearing.toDouble())
            },
            restore = { v ->
                CameraPositionState(CameraPosition(LatLng(v[0], v[1]), v[2].toFloat(), v[3].toFloat(), v[4].toFloat()))
            },
        )
    }
}
