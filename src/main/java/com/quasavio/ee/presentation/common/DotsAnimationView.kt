package com.quasavio.ee.presentation.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import androidx.core.view.ViewCompat
import com.quasavio.ee.getAnimatedLinearValue
import com.quasavio.ee.presentation.isVisible
import com.quasavio.ee.util.UIUtils

/**
 * Three dots whose alpha swings between ALPHA_FROM and ALPHA_TO. Each dot starts INSTANCE_DELAY ms
 * after the previous one, and the view redraws every frame while it and its parent are visible.
 */
class DotsAnimationView(context: Context) : View(context) {
    companion object {
        const val DIRECTION_UP = 0
        const val DIRECTION_DOWN = 1

        const val DOTS_COUNT = 3

        val DOT_SIZE = UIUtils.dp(10f).toFloat()
        val DOT_MARGIN = DOT_SIZE * 1.4f

        val DOT_COLOR = Color.argb(0xFF, 0x00, 0x00, 0x00)
        const val ANIMATION_FRAME_DURATION = 16 // 1 frame ~ 1/60 fps (cca 16 ms)

        const val ANIMATION_DURATION = 500L
        /**
         * Long division: 500 / 3 = 166, so dot i waits i × 166 ms.
         */
        const val INSTANCE_DELAY = ANIMATION_DURATION / DOTS_COUNT

        const val ALPHA_FROM = 0x14
        const val ALPHA_TO = 0x5e
    }

    private var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * All three maps are keyed by dot index, 0 until DOTS_COUNT.
     */
    private val animationFrames: MutableMap<Int, MutableList<Int>> // All designed frames for each dot
    private val currentAnimationFrame: MutableMap<Int, Int> // Current frame pointers for each dot
    private val animationDirection: MutableMap<Int, Int> // Pointer moving direction

    init {
        paint.color = DOT_COLOR
        paint.alpha = 0x14

        // First generate list of frames with fixed raising number of alpha value
        animationFrames = (0 until DOTS_COUNT).associateWithTo(mutableMapOf()) { index ->
            val frameValues = mutableListOf<Int>()

            // Skip delay frames of alpha with start value
            val delay = INSTANCE_DELAY * index
            if (delay > 0) {
                // One frame per 16 ms of delay: dot 1 gets 11 frames (0..160) and dot 2 gets 21
                // frames (0..320).
                for (i in 0 until delay.toInt() step ANIMATION_FRAME_DURATION) {
                    frameValues.add(ALPHA_FROM)
                }
            }

            // Add designed frames of animation with floating alpha values
            for (i in 0 until ANIMATION_DURATION.toInt() step ANIMATION_FRAME_DURATION) {
                frameValues.add(
                    getAnimatedLinearValue(
                        i.toFloat(),
                        0f,
                        ANIMATION_DURATION.toFloat(),
                        ALPHA_FROM.toFloat(),
                        ALPHA_TO.toFloat()
                    ).toInt()
                )
            }

            // Guarantee that finish frame is end alpha value (hardcoded, cause of float values)
            if (frameValues.last() < ALPHA_TO) {
                // Truncating to Int can stop short of ALPHA_TO, so the peak is appended
                // explicitly.
                frameValues.add(ALPHA_TO)
            }
            return@associateWithTo frameValues
        }

        // Init pointers for each dot
        currentAnimationFrame = (0 until DOTS_COUNT).associateWithTo(mutableMapOf()) { 0 }

        // Init default direction shifting for each dot
        animationDirection = (0 until DOTS_COUNT).associateWithTo(mutableMapOf()) { DIRECTION_UP }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measure specs are ignored; the size is always 3 × DOT_SIZE + 2 × DOT_MARGIN by DOT_SIZE.
        setMeasuredDimension((DOT_SIZE * DOTS_COUNT + DOT_MARGIN * 2).toInt(), DOT_SIZE.toInt())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // If this view or its parent is hidden, no redraw is posted and the loop stops until
        // onVisibilityChanged invalidates again.
        if (isVisible && (parent as? View)?.isVisible == true) {
            // Centres fall at 0.5, 2.9 and 5.3 × DOT_SIZE.
            animationFrames.forEach { (i, frames) ->
                val cx = DOT_SIZE / 2 + i * (DOT_SIZE + DOT_MARGIN)

                paint.alpha = frames[currentAnimationFrame[i]!!]
                canvas.drawCircle(
                    cx,
                    DOT_SIZE / 2,
                    DOT_SIZE / 2,
                    paint
                )
            }

            nextAnimationStep()

            // One step per drawn frame, so speed follows the display refresh rate rather than
            // ANIMATION_FRAME_DURATION.
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        if (changedView.isVisible) {
            invalidate()
        }
    }

    private fun nextAnimationStep() {
        currentAnimationFrame.forEach { (i, index) ->
            // Delay frames remain while the second frame still holds the start alpha value
            if (animationFrames.getValue(i)[1] == ALPHA_FROM) {
                animationFrames[i]?.removeAt(0) // Consume one delay frame
                return@forEach
            }

            var newIndex = when (animationDirection[i]) {
                DIRECTION_UP -> index + 1
                else -> index - 1
            }

            // The pointer ping-pongs, and each end frame is shown twice when the direction flips.
            if (newIndex > animationFrames.getValue(i).size - 1) {
                newIndex = animationFrames.getValue(i).size - 1
                animationDirection[i] = DIRECTION_DOWN
            }

            if (newIndex < 0) {
                newIndex = 0
                animationDirection[i] = DIRECTION_UP
            }

            currentAnimationFrame[i] = newIndex
        }
    }
}
