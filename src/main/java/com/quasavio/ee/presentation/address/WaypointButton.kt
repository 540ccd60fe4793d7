/*
 * Holds the shared dimensions and fill colour for waypoint rows, plus Label: a rounded light-grey
 * box with a small point icon at the start and single-line text filling the rest. Every dimension
 * is a getter, so it is converted to pixels again on each read rather than once. ET_BG_COLOR is a
 * plain value computed once.
 */
package com.quasavio.ee.presentation.address

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.quasavio.ee.presentation.fontFiraSansMedium
import com.quasavio.ee.presentation.shapeDrawable
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.util.getDp
import com.quasavio.ee.util.getDpf

object WaypointButton {

    val ET_BG_COLOR = Color.argb(0xFF, 0xFA, 0xFA, 0xFA)

    val ET_CORNER_RADIUS: Float
        get() = getDpf(7.0f)

    val LEFT_MARGIN: Int
        get() = getDp(36.0f)

    val RIGHT_MARGIN: Int
        get() = getDp(48.0f)

    val POINT_ICON_SIZE: Int
        get() = getDp(14.0f)

    val POINT_LEFT_MARGIN: Int
        get() = getDp(11.0f)

    val POINT_RIGHT_MARGIN: Int
        get() = getDp(8.0f)

    val REORDER_WIDTH: Int
        get() = getDp(26.0f)

    val HEIGHT: Int
        get() = getDp(50.0f)

    val VERTICAL_MARGIN: Int
        get() = getDp(7.5f)

    /**
     * This totals 65dp: the 50dp row plus 7.5dp above and below it.
     */
    val FIELD_HEIGHT: Int
        get() = HEIGHT + VERTICAL_MARGIN * 2

    class Label(context: Context) : FrameLayout(context) {
        val ivPoint = ImageView(context)

        val label = TextView(context)

        init {
            // The box is filled with ET_BG_COLOR and its corners are rounded by 7dp.
            background = shapeDrawable(ET_BG_COLOR, ET_CORNER_RADIUS)

            ivPoint.scaleType = ImageView.ScaleType.FIT_XY
            addView(ivPoint, LayoutParams(POINT_ICON_SIZE, POINT_ICON_SIZE).also {
                it.marginStart = POINT_LEFT_MARGIN
                it.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            })

            label.run {
                isSingleLine = true
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f)
                setTextColor(Colors.BRAND_PURPLE)
                setHintTextColor(Colors.BRAND_PURPLE)
                gravity = Gravity.CENTER_VERTICAL
                typeface = context.fontFiraSansMedium()
                setHint(2131887621)
                setPadding(0, 0, getDp(11.0f), 0)
                // Focusable in touch mode, so a tap can focus the text itself rather than only the
                // surrounding box.
                isFocusable = true
                isFocusableInTouchMode = true
            }

            addView(label, LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            ).also {
                // The text starts after the icon, at 11 + 14 + 8 = 33dp from the start edge. The
                // 26dp end margin keeps REORDER_WIDTH free at the end.
                it.marginStart =
                    POINT_LEFT_MARGIN + POINT_ICON_SIZE + POINT_RIGHT_MARGIN
                it.marginEnd = REORDER_WIDTH
            })
        }
    }
}
