/*
 * Animates a car icon over a map overlay view. It scales the icon in, then drives it through a
 * queue of positions one segment at a time. route holds the point the car is at, followed by the
 * points still to visit. Each segment animates route[0] to route[1], drops the head and starts the
 * next segment from the end listener. Heading is shown by swapping in the image CarMarker3DIcon
 * gives for the current rotation. The animation speeds up as the queue grows. Screen placement and
 * scale depend on the projection and zoom that callers pass to refresh after camera moves.
 */
package com.quasavio.ee.presentation.common.map

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.App
import com.quasavio.ee.R
import com.quasavio.ee.bearing
import com.quasavio.ee.distance
import com.quasavio.ee.getAnimatedLinearValue
import com.quasavio.ee.presentation.activetrip.MapOverlayView
import com.quasavio.ee.presentation.common.mapmarker.CarMarkerView
import com.quasavio.ee.presentation.removeFromParent
import com.quasavio.ee.presentation.setInvisible
import kotlin.math.absoluteValue
import kotlin.math.roundToInt
import kotlin.random.Random

class CarMarker3D(
    private val markerView: CarMarkerView,
    private var projection: Projection,
    private var zoom: Float,
    private var position: LatLng
) {
    private var mainAnimatorSet: AnimatorSet? = null
    private var showAnimatorSet: AnimatorSet? = null
    private var hideAnimatorSet: AnimatorSet? = null
    /**
     * Every car marker uses the intrinsic size of one default drawable, and refresh centres the
     * view on the position with half of that size.
     */
    private val layoutParams = FrameLayout.LayoutParams(size.first, size.second, Gravity.LEFT)
    private val latLngInterpolator = LatLngInterpolator.Linear()
    /**
     * The first heading is random, from 0 to 360 inclusive.
     */
    private var rotation: Int = Random.nextInt(361)
    /**
     * The first element is always where the car is now, so the list starts with the initial
     * position.
     */
    private val route: MutableList<LatLng> = mutableListOf(position)

    fun attach(overlayView: MapOverlayView) {
        // The view stays hidden until the show animation starts, and post defers that animation to
        // a later pass of the view's message queue.
        markerView.setInvisible(true)
        markerView.setImageResource(CarMarker3DIcon.getForRotation(rotation))
        overlayView.addView(markerView, layoutParams)
        markerView.post { show() }
        refresh()
    }

    fun detach() {
        // Cancelling the show animation clears showAnimatorSet without starting movement; hide
        // then removes the view whether its own animation ends or is cancelled.
        showAnimatorSet?.cancel()
        hide()
    }

    fun advance(position: LatLng, animate: Boolean = true) {
        // A jump without animation drops every queued point. They go before the cancel, whose end
        // listener would otherwise start the next queued segment.
        if (!animate) {
            route.clear()
            mainAnimatorSet?.cancel()
            this.position = position
            route.add(position)
            refresh()
            return
        }

        // When an animation is already running, the new point only waits in the queue; the end
        // listener of the show or main set picks it up.
        route.add(position)
        if (showAnimatorSet?.isRunning != true && mainAnimatorSet?.isRunning != true) {
            startMainAnimation()
        }
    }

    fun refresh(projection: Projection, zoom: Float) {
        this.projection = projection
        this.zoom = zoom
        refresh()
    }

    fun latLng(): LatLng = position

    private fun refresh() {
        val point = projection.toScreenLocation(position)
        layoutParams.leftMargin = point.x - size.first / 2
        layoutParams.topMargin = point.y - size.second / 2
        markerView.layoutParams = layoutParams

        // Zoom is clamped to 14–16.5 and passed with output bounds 0.6 and 1.0. The show animation
        // ends at scale 1.0 whatever the zoom is, so the next refresh puts the zoom scale back.
        val scale = getAnimatedLinearValue(zoom.coerceIn(14f, 16.5f), 14f, 16.5f, 0.6f, 1.0f)
        markerView.scaleX = scale
        markerView.scaleY = scale
    }

    private fun show() {
        val xAnimator = ObjectAnimator.ofFloat(markerView, View.SCALE_X, 0.1f, 1.0f)
        val yAnimator = ObjectAnimator.ofFloat(markerView, View.SCALE_Y, 0.1f, 1.0f)

        showAnimatorSet = AnimatorSet().apply {
            duration = 200L
            playTogether(xAnimator, yAnimator)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    markerView.setInvisible(false)
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    showAnimatorSet = null
                    startMainAnimation()
                }

                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    showAnimatorSet = null
                }
            })
        }
        showAnimatorSet!!.start()
    }

    private fun startMainAnimation() {
        // With fewer than two points there is no segment to run and the car stays where it is.
        if (route.size < 2) return

        val start = route[0]
        val end = route[1]

        val distance = start.distance(end)
        val bearing = start.bearing(end).roundToInt()

        val duration = getAdvanceAnimationDuration(distance)
        val values = getRotationValues(rotation, bearing)

        // The property name "updateRotation" makes the animator look for setUpdateRotation, which
        // is why that method is marked unused. The turn always lasts 800 ms, and the set ends only
        // when both this and the move have finished.
        val rotationAnimator = ObjectAnimator.ofInt(
            this,
            "updateRotation", *values
        ).apply {
            interpolator = LinearInterpolator()
            this.duration = 800
        }

        // The evaluator hands each frame fraction to the linear interpolator, and every value it
        // returns moves the view.
        val positionAnimator = ValueAnimator.ofObject(TypeEvaluator<LatLng> { fraction, startValue, endValue ->
            latLngInterpolator.interpolate(fraction, startValue, endValue)
        }, start, end).apply {
            interpolator = LinearInterpolator()
            this.duration = duration
            addUpdateListener {
                updatePosition(it.animatedValue as LatLng)
            }
        }

        mainAnimatorSet = AnimatorSet().apply {
            playTogether(rotationAnimator, positionAnimator)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // On Android the end callback also runs after a cancel. The guard covers the
                    // case where a jump has already emptied the queue. Example: [A, B, C] becomes
                    // [B, C] once A→B ends, and then B→C starts.
                    if (route.isNotEmpty()) {
                        route.removeAt(0)
                    }
                    startMainAnimation()
                }
            })
        }
        mainAnimatorSet!!.start()
    }

    @Suppress("unused")
    private fun setUpdateRotation(r: Int) {
        var newValue = r
        if (newValue > 360) {
            newValue -= 360
        } else if (newValue < 0) {
            newValue += 360
        }

        if (rotation != newValue) {
            markerView.setImageResource(CarMarker3DIcon.getForRotation(newValue))
            rotation = newValue
        }
    }

    private fun updatePosition(position: LatLng) {
        this.position = position
        refresh()
    }

    /**
     * The end value is shifted by 360 when the direct difference is over 180, so the car turns the
     * short way. From 350 to 10 it gives [350, 370], a 20° turn, instead of 340° backwards; from
     * 10 to 350 it gives [10, -10].
     */
    private fun getRotationValues(start: Int, end: Int): IntArray {
        return if (start.minus(end).absoluteValue > 180) {
            if (end > start) {
                intArrayOf(start, end - 360)
            } else {
                intArrayOf(start, end + 360)
            }
        } else {
            intArrayOf(start, end)
        }
    }

    /**
     * The speed rises with the length of the queue, so a backlog of points is worked off faster;
     * the size counts the current head too. Example: 100 m with a size of 2 gives 37 km/h, about
     * 10.28 m/s, so 9729 ms; with a size of 6 or more, 100 km/h gives 3600 ms.
     */
    private fun getAdvanceAnimationDuration(distance: Double): Long {
        val speedKm = when (route.size) {
            0, 1, 2 -> 37
            3 -> 55
            4 -> 67
            5 -> 80
            else -> 100
        }

        val speedMss = speedKm / 3.6f // km/h -> m/s
        val timeSec = distance / speedMss

        return (timeSec * 1000).toLong()
    }

    /**
     * The marker shrinks and is then taken out of its parent. This happens both at the end and on
     * cancel, so a detached marker never stays in the overlay.
     */
    private fun hide() {
        val xAnimator = ObjectAnimator.ofFloat(markerView, View.SCALE_X, 1.0f, 0.1f)
        val yAnimator = ObjectAnimator.ofFloat(markerView, View.SCALE_Y, 1.0f, 0.1f)

        hideAnimatorSet = AnimatorSet().apply {
            duration = 200L
            playTogether(xAnimator, yAnimator)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    markerView.setInvisible(true)
                    markerView.removeFromParent()
                }

                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    markerView.removeFromParent()
                }
            })
        }
        hideAnimatorSet!!.start()
    }

    companion object {
        /**
         * This is read once, when the class is first used, so App.instance must already be set by
         * then.
         */
        private val size: Pair<Int, Int> = 
            ResourcesCompat.getDrawable(App.instance.resources, R.drawable.ic_car_marker_ddd_def_1, null)!!
            .let { 
                it.intrinsicWidth to it.intrinsicHeight
            }
    }
}
