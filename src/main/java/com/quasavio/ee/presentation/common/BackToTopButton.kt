package com.quasavio.ee.presentation.common

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.quasavio.ee.R
import com.quasavio.ee.presentation.elevationCompat
import com.quasavio.ee.presentation.isGone
import com.quasavio.ee.presentation.setBackgroundCompat
import com.quasavio.ee.presentation.shapeDrawable
import com.quasavio.ee.util.dp
import com.quasavio.ee.util.dpf

/**
 * Round white button with an up arrow that scrolls a list back to its top. It starts hidden;
 * show and hide fade it in and out.
 */
class BackToTopButton(context: Context) : AppCompatImageView(context) {

    companion object {
        val SIZE: Int get() = 44f.dp
        val RIGHT_MARGIN: Int get() = 16f.dp
        val BOTTOM_MARGIN: Int get() = 24f.dp
        private const val ANIMATION_DURATION = 150L
    }

    private val elevationPx = 2f.dpf

    init {
        scaleType = ImageView.ScaleType.CENTER
        setImageResource(R.drawable.ic_arrow_up_24)
        setBackgroundCompat(shapeDrawable(Color.WHITE, SIZE / 2f))
        elevationCompat = elevationPx
        alpha = 0f
        isGone = true
    }

    /**
     * Without elevation the button casts no shadow, e.g. while a sheet lies over the list.
     */
    fun setElevationEnabled(enabled: Boolean) {
        elevationCompat = if (enabled) elevationPx else 0f
    }

    fun show() {
        if (!isGone && alpha == 1f) return
        animate().cancel()
        isGone = false
        animate().alpha(1f).setDuration(ANIMATION_DURATION).withEndAction(null).start()
    }

    fun hide() {
        if (isGone) return
        animate().cancel()
        animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction { isGone = true }.start()
    }
}
