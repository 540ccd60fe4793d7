/*
 * Fills the drawable's bounds with a one-color rounded rectangle. Each bounds change is copied
 * into a float rectangle, which draw then paints. The corner radius comes from setRadius, or, if
 * none was set, it is half the rectangle's height, so the default shape follows resizes.
 */
package com.quasavio.ee.presentation.common.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

class RoundedCornersDrawable : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var rect = RectF()
    /**
     * Null means setRadius has not been called. Once it is set, the radius stays fixed and no
     * longer tracks the height.
     */
    private var radius: Float? = null

    init {
        paint.style = Paint.Style.FILL
    }

    fun setColor(@ColorInt color: Int) {
        paint.color = color
        invalidateSelf()
    }

    fun setRadius(radius: Float) {
        // An unchanged value skips the redraw. The first call always differs from null, so it
        // always redraws.
        if (this.radius != radius) {
            this.radius = radius
            invalidateSelf()
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // Kept in a float rectangle because drawRoundRect takes a RectF, and reusing it avoids an
        // allocation per bounds change.
        rect.set(
                bounds.left.toFloat(),
                bounds.top.toFloat(),
                bounds.right.toFloat(),
                bounds.bottom.toFloat()
        )
    }

    override fun draw(canvas: Canvas) {
        // Until setRadius is called the radius is half the current height: 100 by 40 gives 20, a
        // pill shape.
        val r = radius ?: rect.height() / 2f
        canvas.drawRoundRect(rect, r, r, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
