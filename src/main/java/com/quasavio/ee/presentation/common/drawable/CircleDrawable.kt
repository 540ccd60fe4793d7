/*
 * Draws a filled, anti-aliased circle centered in the drawable's bounds, with a diameter equal to
 * the shorter side. onBoundsChange caches the center and radius so draw only paints. setColor,
 * setAlpha and setColorFilter all change the one Paint used for drawing.
 */
package com.quasavio.ee.presentation.common.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import kotlin.math.min

class CircleDrawable : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var x: Float = 0f
    private var y: Float = 0f
    private var radius: Float = 0f

    init {
        paint.style = Paint.Style.FILL
    }

    fun setColor(@ColorInt color: Int) {
        paint.color = color
        invalidateSelf()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        x = bounds.centerX().toFloat()
        y = bounds.centerY().toFloat()
        // Bounds of 100 by 40 give a radius of 20, so the circle touches the top and bottom and
        // leaves space at the sides.
        radius = min(bounds.width(), bounds.height()) / 2f
    }

    override fun draw(canvas: Canvas) {
        canvas.drawCircle(x, y, radius, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * Reported as translucent whatever the color, since the area outside the circle is never
     * painted.
     */
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
