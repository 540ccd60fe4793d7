/*
 * Text view that strokes an open arc behind its text, with the arc's start and sweep angles
 * supplied by subclasses. Construction sets the thickness first and then configures the paint from
 * it; each draw fits a square box to the width, strokes the arc in it, and then lets the text
 * render on top.
 */
package com.quasavio.ee.ui.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.quasavio.ee.ui.common.Colors

abstract class ArcBackgroundTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rectF = RectF()

    protected var thickness: Int = 0

    companion object {
        private const val DEFAULT_THICKNESS = 3
    }

    init {
        // Thickness must be set before onInitPaint, whose default uses it as the stroke width.
        thickness = onCreateThickness(context)
        onInitPaint(paint, context)
    }

    override fun onDraw(canvas: Canvas) {
        onCalculateBounds(rectF, width)

        canvas.drawArc(
            rectF,
            onCalculateStartAngle(),
            onCalculateSweepAngle(),
            false,
            paint
        )

        // Runs after drawArc so the text is painted over the arc.
        super.onDraw(canvas)
    }

    protected abstract fun onCalculateStartAngle(): Float
    protected abstract fun onCalculateSweepAngle(): Float

    open fun changeArcBackgroundColor(newColor: Int) {
        paint.color = newColor
        invalidate()
    }

    protected open fun onCreateThickness(context: Context): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            DEFAULT_THICKNESS.toFloat(),
            context.resources.displayMetrics
        ).toInt()
    }

    protected open fun onInitPaint(paint: Paint, context: Context) {
        paint.color = Colors.BRAND_RED
        paint.strokeWidth = thickness.toFloat()
        paint.style = Paint.Style.STROKE
    }

    /**
     * The box is inset by thickness on every side and sized from width alone, so it is square; for
     * example, a width of 120 and a thickness of 9 give 9,9 to 111,111.
     */
    protected open fun onCalculateBounds(bounds: RectF, width: Int) {
        bounds.set(
            thickness.toFloat(),
            thickness.toFloat(),
            (width - thickness).toFloat(),
            (width - thickness).toFloat()
        )
    }
}
