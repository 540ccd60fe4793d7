/*
 * Draws a filled anti-aliased circle of fixed diameter, centred in its bounds, and reports that
 * diameter as its intrinsic width and height.
 */
package com.quasavio.ee.presentation.common

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class SizeCircleDrawable(
    color: Int,
    val size: Int
) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }

    override fun draw(canvas: Canvas) {
        // Only the centre follows the bounds. A size of 20 in 40 px bounds draws a 10 px radius
        // circle with a 10 px margin.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), size / 2.toFloat(), paint)
    }

    /**
     * Alpha and colour filter requests are ignored, so the only transparency comes from the colour
     * passed in.
     */
    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun getIntrinsicWidth() = size

    override fun getIntrinsicHeight() = size
}
