// Stand-in for the Google Maps SDK for Android (play-services-maps; it needs Google Play services
// and can't draw under Robolectric): the map of a MapView. It keeps the camera, padding, polylines
// and style, moves the camera at once or animated (ValueAnimator), and calls the listeners the app
// sets: camera move started (REASON_GESTURE for drags and pinches, REASON_DEVELOPER_ANIMATION for
// moveCamera/animateCamera), camera move on every step, camera idle after a movement ends (posted,
// as the real map reports it after rendering), and map loaded once the view first has a size.
package com.google.android.gms.maps

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.view.animation.AccelerateDecelerateInterpolator
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

class GoogleMap internal constructor(private val view: MapView) {

    interface CancelableCallback {
        fun onFinish()

        fun onCancel()
    }

    fun interface OnCameraMoveStartedListener {
        fun onCameraMoveStarted(reason: Int)

        companion object {
            const val REASON_GESTURE = 1
            const val REASON_API_ANIMATION = 2
            const val REASON_DEVELOPER_ANIMATION = 3
        }
    }

    fun interface OnCameraMoveListener {
        fun onCameraMove()
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    fun interface OnMapLoadedCallback {
        fun onMapLoaded()
    }

    private val main = Handler(Looper.getMainLooper())
    private var moveStartedListener: OnCameraMoveStartedListener? = null
    private var moveListener: OnCameraMoveListener? = null
    private var idleListener: OnCameraIdleListener? = null
    private var loadedCallback: OnMapLoadedCallback? = null
    private var loaded = false
    private var moving = false
    private var movement = 0
    private var animator: ValueAnimator? = null
    private var animationCallback: CancelableCallback? = null

    internal var viewport = MapViewport(0, 0, view.resources.displayMetrics.density)
        private set
    internal val polylines = ArrayList<Polyline>()
    internal var backgroundColor: Int? = null
        private set

    val uiSettings = UiSettings()

    var cameraPosition: CameraPosition = CameraPosition(LatLng(0.0, 0.0), MapViewport.MIN_ZOOM, 0f, 0f)
        private set

    val projection: Projection
        get() = Projection(cameraPosition, viewport)

    /** Draws the device's last known location from LocationManager, as the default location source does. */
    var isMyLocationEnabled: Boolean = false
        set(value) {
            field = value
            view.invalidate()
        }

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        viewport = viewport.withPadding(left, top, right, bottom)
        view.invalidate()
    }

    fun setOnCameraMoveStartedListener(listener: OnCameraMoveStartedListener?) {
        moveStartedListener = listener
    }

    fun setOnCameraMoveListener(listener: OnCameraMoveListener?) {
        moveListener = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        idleListener = listener
    }

    /** Called once, after the map first has a size; at once (posted) if that already happened. */
    fun setOnMapLoadedCallback(callback: OnMapLoadedCallback?) {
        loadedCallback = callback
        if (loaded && callback != null) main.post { if (loadedCallback === callback) fireLoaded() }
    }

    fun moveCamera(update: CameraUpdate) {
        val target = update.resolve(cameraPosition, viewport.takeIf { it.isLaidOut })
        startMovement(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION)
        setCamera(target)
        endMovement()
    }

    fun animateCamera(update: CameraUpdate) = animateCamera(update, DEFAULT_DURATION_MS, null)

    fun animateCamera(update: CameraUpdate, callback: CancelableCallback?) = animateCamera(update, DEFAULT_DURATION_MS, callback)

    fun animateCamera(update: CameraUpdate, durationMs: Int, callback: CancelableCallback?) {
        require(durationMs > 0) { "durationMs must be positive" }
        val from = cameraPosition
        val to = update.resolve(from, viewport.takeIf { it.isLaidOut })
        startMovement(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION)
        animationCallback = callback
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = durationMs.toLong()
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { setCamera(MapViewport.interpolate(from, to, it.animatedValue as Float)) }
            addListener(object : AnimatorListenerAdapter() {
                private var canceled = false

                override fun onAnimationCancel(animation: Animator) {
                    canceled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (animator !== animation) return
                    animator = null
                    val cb = animationCallback
                    animationCallback = null
                    if (canceled) {
                        cb?.onCancel()
                    } else {
                        setCamera(to)
                        endMovement()
                        cb?.onFinish()
                    }
                }
            })
            start()
        }
    }

    fun addPolyline(options: PolylineOptions): Polyline =
        Polyline(options) { view.invalidate() }.also {
            polylines.add(it)
            view.invalidate()
        }

    /** Null clears the style. Returns false when the style can't be parsed. */
    fun setMapStyle(style: MapStyleOptions?): Boolean {
        val color = try {
            style?.backgroundColor()
        } catch (e: Exception) {
            return false
        }
        backgroundColor = color
        view.invalidate()
        return true
    }

    // --- used by MapView ---

    internal fun onSizeChanged(width: Int, height: Int) {
        viewport = viewport.withSize(width, height)
        if (!loaded && viewport.isLaidOut) {
            loaded = true
            main.post { fireLoaded() }
        }
    }

    internal fun onGestureStart() {
        startMovement(OnCameraMoveStartedListener.REASON_GESTURE)
    }

    internal fun onGesture(dx: Float, dy: Float, scale: Float, focusX: Float, focusY: Float) {
        setCamera(viewport.pan(cameraPosition, dx, dy, scale, focusX, focusY))
    }

    internal fun onGestureEnd() {
        endMovement()
    }

    internal fun onDestroy() {
        stopAnimation()
        main.removeCallbacksAndMessages(null)
    }

    private fun fireLoaded() {
        val cb = loadedCallback ?: return
        loadedCallback = null
        cb.onMapLoaded()
    }

    /** A new movement interrupts a running animation, whose callback gets onCancel. */
    private fun startMovement(reason: Int) {
        stopAnimation()
        moving = true
        movement++
        moveStartedListener?.onCameraMoveStarted(reason)
    }

    private fun stopAnimation() {
        animator?.let {
            it.cancel()
        }
    }

    private fun setCamera(position: CameraPosition) {
        cameraPosition = CameraPosition(position.target, MapViewport.clampZoom(position.zoom), position.tilt, position.bearing)
        view.invalidate()
        moveListener?.onCameraMove()
    }

    private fun endMovement() {
        val ended = movement
        main.post {
            if (moving && movement == ended) {
                moving = false
                idleListener?.onCameraIdle()
            }
        }
    }

    private companion object {
        const val DEFAULT_DURATION_MS = 300
    }
}
