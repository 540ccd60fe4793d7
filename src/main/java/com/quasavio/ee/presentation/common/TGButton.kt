/*
 * Gives a button the app's standard look: uppercase white semibold text centred on a purple ripple
 * shape, and a separate disabled shape while it is disabled. The companion exposes the size, font
 * and background pieces so other views can copy the styling, and sizes are derived from the screen
 * width.
 */
package com.quasavio.ee.presentation.common

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.Button
import com.quasavio.ee.presentation.asRipple
import com.quasavio.ee.presentation.fontMontserratSemiBold
import com.quasavio.ee.presentation.shapeDrawable
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.util.Device
import kotlin.math.roundToInt

class TGButton(context: Context) : Button(context) {

    companion object {
        val WIDTH_FACTOR = 0.78F
        /**
         * WIDTH and HEIGHT are recomputed on each read. For a 1080 px screen width, WIDTH is 1080
         * × 0.78 = 842.4, rounded to 842, and HEIGHT is 1080 × 0.15 = 162.
         */
        val WIDTH: Int get() = (Device.screenWidth() * WIDTH_FACTOR).roundToInt()
        val HEIGHT: Int get() = (Device.screenWidth() * 0.15F).roundToInt()
        /**
         * CORNER_RADIUS is evaluated once, when the companion is initialised, from HEIGHT at that
         * moment.
         */
        val CORNER_RADIUS = HEIGHT.toFloat()
        const val TEXT_SIZE = 14F
        const val TEXT_COLOR = Color.WHITE
        fun font(context: Context): Typeface = context.fontMontserratSemiBold()
        fun bgDrawable(): Drawable = bgDrawable(Colors.BRAND_PURPLE)
        fun bgDrawable(color: Int): Drawable = shapeDrawable(color, CORNER_RADIUS).asRipple()
        fun bgDrawableDisabled(): Drawable = shapeDrawable(Colors.BTN_DISABLED, CORNER_RADIUS)
    }

    /**
     * Both backgrounds are built once per button and then swapped, not recreated on every state
     * change.
     */
    private val defaultDrawable = bgDrawable()
    private val disabledDrawable = bgDrawableDisabled()

    init {
        isAllCaps = true
        setTextColor(TEXT_COLOR)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE)
        gravity = Gravity.CENTER
        typeface = font(context)
        background = defaultDrawable
    }

    /**
     * The background follows every enabled change, so callers only need to call setEnabled.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        background = if (enabled) defaultDrawable else disabledDrawable
    }
}
