/*
 * Creates a touch-blocking overlay that dims its area with black at 0.6 alpha and shows a default
 * indeterminate spinner in the centre. Showing and hiding switch visibility at once, with no
 * animation, through startAnimating, stopAnimating or the displayed property.
 */
package com.quasavio.ee.presentation.common

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.quasavio.ee.R
import com.quasavio.ee.presentation.elevationCompat
import com.quasavio.ee.presentation.isInvisible
import com.quasavio.ee.util.Device

class ProgressView(context: Context) : FrameLayout(context) {
    companion object {
        private val PB_SIZE = Device.dp(50f)
    }

    private val dimView = View(context).apply {
        setBackgroundColor(Color.BLACK)
        alpha = 0.6f
    }

    private val pb = ProgressBar(context).apply {
        isIndeterminate = true
    }

    init {
        id = R.id.v_progress
        // Clickable, so touches on the overlay are consumed instead of reaching the views behind
        // it.
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true

        isInvisible = true
        elevationCompat = Device.dpf(4f)

        addView(dimView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(pb, LayoutParams(PB_SIZE, PB_SIZE).apply { gravity = Gravity.CENTER })
    }

    /**
     * Reading reports visibility, so it reflects direct calls to startAnimating and stopAnimating
     * as well as assignments here.
     */
    var displayed: Boolean
        get() = !isInvisible
        set(value) = if (value) startAnimating() else stopAnimating()

    /**
     * Only the colour changes; the view's 0.6 alpha stays, so the overlay becomes a light wash.
     */
    fun setLightStyle() = dimView.setBackgroundColor(Color.WHITE)

    fun startAnimating() {
        isInvisible = false
    }

    fun stopAnimating() {
        isInvisible = true
    }
}
