/*
 * Draws a route as a screen-space polyline on an overlay canvas and keeps it aligned with the
 * camera without re-projecting every point. The points are projected once into `path`. Each
 * refresh folds a zoom scale and a pan translation into `matrix`, then rebuilds `drawPath` from
 * `path` through it. startAnimating chains a one-off dash reveal with a sweep-and-fade loop that
 * restarts itself until stopAnimating disposes every animator.
 */
package com.quasavio.ee.presentation.common.map

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.Point
import android.graphics.RectF
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.presentation.home.MapOverlayView
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.util.Device

class Route(
    private val mapOverlayView : MapOverlayView,
    private var projection : Projection,
    private var position : CameraPosition,
    private val points : List<LatLng>
) {

    companion object {

        private val TOP_LAYER_COLOR = Colors.BRAND_RED
        private val BOTTOM_LAYER_COLOR = Colors.BRAND_PURPLE

        private val STROKE_WIDTH = Device.dpf( 4f )

        /**
         * The reveal takes 750 ms; the sweep and the colour fade take 1000 ms each, but the fade
         * is delayed by 750 ms, so one repeat loop spans 1750 ms.
         */
        private const val INITIAL_ANIM_DURATION = 750L
        private const val REPEAT_ANIM_DURATION = 1000L
    }

    private val path = Path()
    /**
     * Rebuilt from the untransformed `path` on every transform, so the accumulated matrix is never
     * applied twice.
     */
    private val drawPath = Path()

    /**
     * One run on and one run off, each the full path length, so the dash phase alone decides how
     * much of the route shows.
     */
    private var dashIntervals = floatArrayOf()

    private val rectF = RectF()
    /**
     * Running product of every scale and translation since construction; it is only
     * post-concatenated, never reset.
     */
    private val matrix = Matrix()

    private val bottomLayerPaint = Paint()
    private val topLayerPaint = Paint()

    private lateinit var centerPoint: Point

    /**
     * Geographic anchor of the path's bounds centre, fixed at construction and re-projected on
     * each refresh to find the pan offset.
     */
    private lateinit var centerLatLng : LatLng

    private var x = 0f

    private var y = 0f

    private var pathLength = 0f

    // Animation
    private var firstTimeDrawing = false

    private var initialAnimator: ObjectAnimator? = null

    private var secondAnimator: ObjectAnimator? = null

    private var colorAnimator: ValueAnimator? = null

    private var repeatAnimatorSet: AnimatorSet? = null

    private var animatorSet: AnimatorSet? = null
    // Animation

    init {
        initPaint( bottomLayerPaint , BOTTOM_LAYER_COLOR)
        initPaint( topLayerPaint , TOP_LAYER_COLOR)

        // Needs at least one point, since points[0] throws on an empty list.
        initPath( points )
    }


    /**
     * While the reveal runs, only the dashed top layer is painted, so the route looks traced;
     * otherwise the top layer is drawn over the bottom one.
     */
    fun draw(canvas: Canvas) {
        if (firstTimeDrawing) {
            canvas.drawPath(drawPath, topLayerPaint)
        } else {
            canvas.drawPath(drawPath, bottomLayerPaint)
            canvas.drawPath(drawPath, topLayerPaint)
        }
    }

    fun refresh(projection: Projection, position: CameraPosition) {
        // Read before this.position is replaced, because scalePathMatrix takes the old zoom from
        // this.position.
        val zoomChanged = this.position.zoom != position.zoom

        val point = projection.toScreenLocation(centerLatLng)
        // Example: the centre was at (500, 800) and now projects to (450, 820), so x = 50 and y =
        // -20, and the translation by (-50, 20) moves the route by the same shift.
        x = (centerPoint.x - point.x).toFloat()
        y = (centerPoint.y - point.y).toFloat()

        centerPoint = point
        if (zoomChanged) scalePathMatrix(position.zoom)
        translatePathMatrix(-x, -y)

        this.projection = projection
        this.position = position

    }

    fun startAnimating() {
        stopAnimating()
        initAnimators()
        animatorSet?.start()
    }

    fun stopAnimating() {
        // No-op when nothing was started or everything is already stopped.
        if (null == animatorSet) {
            return
        }

        disposeAnimators()
    }

    fun latLngs() = points

    private fun initPaint( paint : Paint , color : Int ) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = STROKE_WIDTH
        paint.color = color
        paint.isAntiAlias = true
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
    }

    private fun initPath(points : List<LatLng>) {
        val first = projection.toScreenLocation(points[0])
        path.moveTo(first.x.toFloat(), first.y.toFloat())

        for (i in 1 until points.size) {
            val next = projection.toScreenLocation(points[i])
            path.lineTo(next.x.toFloat(), next.y.toFloat())
        }

        val pathMeasure = PathMeasure(path, false)
        pathLength = pathMeasure.length
        dashIntervals = floatArrayOf(pathLength, pathLength)

        path.computeBounds(rectF, true)
        centerPoint = Point(rectF.centerX().toInt(), rectF.centerY().toInt())
        centerLatLng = projection.fromScreenLocation(centerPoint)

        drawPath.addPath(path)
    }

    private fun scalePathMatrix(zoom : Float) {
        // Each zoom level doubles map scale, so the factor is 2^(new - old): 14 to 15 gives 2, and
        // 15 to 14 gives 0.5.
        val scaler = Math.pow(2.0, (zoom - this.position.zoom).toDouble()).toFloat()

        drawPath.computeBounds(rectF, true)

        val matrix = Matrix()

        matrix.postScale(scaler, scaler, rectF.centerX(), rectF.centerY())
        this.matrix.postConcat(matrix)
        drawPath.rewind()
        drawPath.addPath(path)
        drawPath.transform(this.matrix)

        this.mapOverlayView.invalidate()
        // Only scaling changes the length, so the intervals are re-derived here; the paint keeps
        // its old DashPathEffect until the next animator update sets one.
        onPathMeasureChange()
    }

    private fun translatePathMatrix(dX : Float, dY : Float) {
        val matrix = Matrix()

        matrix.postTranslate(dX, dY)
        this.matrix.postConcat(matrix)

        drawPath.rewind()
        drawPath.addPath(path)
        drawPath.transform(this.matrix)

        mapOverlayView.invalidate()
    }

    private fun onPathMeasureChange() {
        val measure = PathMeasure(drawPath, false)
        pathLength = measure.length
        dashIntervals = floatArrayOf(pathLength, pathLength)
    }

    private fun initAnimators() {
        // At coefficient c the phase is c·L, so the first (1 − c)·L of the route falls in the on
        // run; c = 0.25 shows three quarters.
        initialAnimator = ObjectAnimator.ofFloat(this, "updateInitialAnimation", 1f, 0f)
        initialAnimator!!.duration = INITIAL_ANIM_DURATION
        initialAnimator!!.interpolator = DecelerateInterpolator()
        initialAnimator!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animator: Animator) {
                firstTimeDrawing = true
            }

            override fun onAnimationEnd(animation: Animator) {
                firstTimeDrawing = false
            }
        })

        secondAnimator = ObjectAnimator.ofFloat(this, "updateRepeatAnimation", 0f, 1f)
        secondAnimator!!.duration = REPEAT_ANIM_DURATION
        secondAnimator!!.interpolator = AccelerateInterpolator()

        // Fades the bottom layer toward the top colour, starting when the sweep is three quarters
        // done and ending 750 ms after the sweep.
        colorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), BOTTOM_LAYER_COLOR, TOP_LAYER_COLOR)
        colorAnimator!!.duration = REPEAT_ANIM_DURATION
        colorAnimator!!.startDelay = INITIAL_ANIM_DURATION
        colorAnimator!!.addUpdateListener { animation ->
            bottomLayerPaint.color = animation.animatedValue as Int
            mapOverlayView.invalidate()
        }
        colorAnimator!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // A phase of L puts the whole route in the off run, which hides the top layer, and
                // the bottom colour is reset so each loop starts from the same state.
                topLayerPaint.pathEffect = DashPathEffect(
                    dashIntervals,
                    pathLength
                )
                bottomLayerPaint.color = BOTTOM_LAYER_COLOR
                mapOverlayView.invalidate()
            }
        })

        repeatAnimatorSet = AnimatorSet()
        repeatAnimatorSet!!.playTogether(
            secondAnimator,
            colorAnimator
        )
        repeatAnimatorSet!!.addListener(object : AnimatorListenerAdapter() {
            // Android calls onAnimationEnd after onAnimationCancel, so this flag keeps a cancel
            // from restarting the loop; onAnimationStart clears it again.
            var cancelled = false
            override fun onAnimationStart(animation: Animator) {
                cancelled = false
            }

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!cancelled) {
                    animation.start()
                }
            }
        })

        animatorSet = AnimatorSet()
        animatorSet!!.playSequentially(
            initialAnimator,
            repeatAnimatorSet
        )
        animatorSet!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                if (null != repeatAnimatorSet) {
                    repeatAnimatorSet!!.cancel()
                }
            }
        })
    }

    /**
     * Drops every reference after stopping, so the next startAnimating builds fresh animators.
     */
    private fun disposeAnimators() {
        if (null != animatorSet) {
            animatorSet!!.end()
            animatorSet!!.cancel()
        }
        if (null != repeatAnimatorSet) {
            repeatAnimatorSet!!.end()
            repeatAnimatorSet!!.cancel()
        }
        if (null != initialAnimator) {
            initialAnimator!!.end()
            initialAnimator!!.cancel()
        }
        if (null != secondAnimator) {
            secondAnimator!!.end()
            secondAnimator!!.cancel()
        }
        if (null != colorAnimator) {
            colorAnimator!!.end()
            colorAnimator!!.cancel()
        }

        animatorSet = null
        repeatAnimatorSet = null
        initialAnimator = null
        secondAnimator = null
        colorAnimator = null
    }

    private fun setUpdateInitialAnimation(coef: Float) {
        // method name must be the same as the one in initAnimators ObjectAnimator.ofFloat()
        topLayerPaint.pathEffect = DashPathEffect(
            dashIntervals,
            pathLength * coef
        )
        mapOverlayView.invalidate()
    }

    /**
     * c = 0 gives phase 0, the full route, which is the state the reveal ended in.
     */
    private fun setUpdateRepeatAnimation(coef: Float) {
        // method name must be the same as the one in initAnimators ObjectAnimator.ofFloat()
        topLayerPaint.pathEffect = DashPathEffect(
            dashIntervals,
            -pathLength * coef
        )
        mapOverlayView.invalidate()
    }
}
