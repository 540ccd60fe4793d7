package com.quasavio.ee.presentation.drivers

import android.animation.ValueAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.quasavio.ee.presentation.shapeDrawable
import com.quasavio.ee.presentation.setBackgroundCompat
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.util.dp
import com.quasavio.ee.util.dpf

/**
 * Placeholder cards shown while the drivers list loads. While displayed, the cards pulse between
 * PULSE_MIN_ALPHA and full alpha; hidden, the pulse stops and the view is INVISIBLE.
 */
class DriversShimmerView(context: Context) : FrameLayout(context) {

    companion object {
        private const val CARDS_COUNT = 2
        private const val PULSE_MIN_ALPHA = 0.4f
        private const val PULSE_DURATION = 800L
        private const val FADE_DURATION = 200L
    }

    private val cards = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        repeat(CARDS_COUNT) {
            addView(
                View(context).apply {
                    setBackgroundCompat(shapeDrawable(Colors.PULL_BAR_HANDLE, 25f.dpf))
                },
                LinearLayout.LayoutParams(DriversViewCell.CAR_PHOTO_WIDTH, DriversViewCell.CAR_PHOTO_HEIGHT).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    bottomMargin = 15f.dp
                }
            )
        }
    }

    private val pulse = ValueAnimator.ofFloat(1f, PULSE_MIN_ALPHA).apply {
        duration = PULSE_DURATION
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener { cards.alpha = it.animatedValue as Float }
    }

    init {
        addView(cards, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * True shows the placeholders and starts the pulse, false hides them; both fade.
     */
    fun setDisplayed(displayed: Boolean) {
        if (displayed) show(true) else hide(true)
    }

    private fun show(animated: Boolean) {
        animate().cancel()
        visibility = VISIBLE
        if (!pulse.isStarted) pulse.start()
        if (animated) {
            animate().alpha(1f).setDuration(FADE_DURATION).start()
        } else {
            alpha = 1f
        }
    }

    /**
     * The pulse stops only once the view is INVISIBLE, so a fade-out keeps pulsing to its end.
     */
    fun hide(animated: Boolean) {
        animate().cancel()
        if (animated && visibility == VISIBLE) {
            animate().alpha(0f).setDuration(FADE_DURATION).withEndAction {
                visibility = INVISIBLE
                pulse.cancel()
            }.start()
        } else {
            alpha = 0f
            visibility = INVISIBLE
            pulse.cancel()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (visibility == VISIBLE && !pulse.isStarted) pulse.start()
    }

    override fun onDetachedFromWindow() {
        // An infinite animator would otherwise keep running, and keep this view alive, after
        // removal.
        pulse.cancel()
        super.onDetachedFromWindow()
    }
}
