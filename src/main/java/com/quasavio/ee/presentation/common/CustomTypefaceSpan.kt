/*
 * Applies a given Typeface to a text span while measuring and drawing, faking bold or italic when
 * the old typeface had that style but the new one lacks it.
 */
package com.quasavio.ee.presentation.common

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(private val newType: Typeface) : TypefaceSpan("") {

    override fun updateDrawState(ds: TextPaint) = applyCustomTypeFace(ds, newType)

    override fun updateMeasureState(paint: TextPaint) = applyCustomTypeFace(paint, newType)

    private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
        val oldStyle = paint.typeface?.style ?: 0
        // For example, an old style of BOLD_ITALIC (3) and a new style of BOLD (1) give fake = 2,
        // so italic is faked with a skew.
        val fake = oldStyle and tf.style.inv()
        if ((fake and Typeface.BOLD) != 0) paint.isFakeBoldText = true
        if ((fake and Typeface.ITALIC) != 0) paint.textSkewX = -0.25f
        paint.typeface = tf
    }
}
