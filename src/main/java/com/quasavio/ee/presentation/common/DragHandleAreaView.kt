/*
 * Builds a frame holding one small rounded grey bar, centred horizontally just below its top edge,
 * to serve as a drag handle.
 */
package com.quasavio.ee.presentation.common

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.quasavio.ee.presentation.setBackgroundCompat
import com.quasavio.ee.presentation.shapeDrawable
import com.quasavio.ee.util.UIUtils

@SuppressLint("ViewConstructor")
class DragHandleAreaView(context: Context) : FrameLayout(context) {
    /**
     * The bar has no size of its own; it gets 37 by 5 dp from the layout params added in init,
     * with a 6 dp gap above it.
     */
    val dragger = View(context)

    init {
        dragger.setBackgroundCompat(
            shapeDrawable(
                Color.argb(0xFF, 0xC4, 0xC4, 0xC4),
                UIUtils.dp(5f).toFloat()
            )
        )

        addView(dragger, LayoutParams(UIUtils.dp(37f), UIUtils.dp(5f)).apply {
            topMargin = UIUtils.dp(6f)
            gravity = Gravity.CENTER_HORIZONTAL
        })
    }
}
