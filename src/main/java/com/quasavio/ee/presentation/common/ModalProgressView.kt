/*
 * Creates a touch-blocking overlay: a centred card with an orange indeterminate spinner over a
 * white dimming layer. startAnimating and stopAnimating each build a 150 ms value animator that
 * drives the dim alpha, card alpha and card scale together. The overlay is made visible before the
 * fade-in runs and hidden only when the fade-out ends. Both methods share one animator field, and
 * each ends the previous animator first.
 */
package com.quasavio.ee.presentation.common

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.quasavio.ee.R
import com.quasavio.ee.presentation.applyCardStyle
import com.quasavio.ee.presentation.elevationCompat
import com.quasavio.ee.presentation.isInvisible
import com.quasavio.ee.util.Device
import kotlin.math.roundToInt

class ModalProgressView(context: Context) : FrameLayout(context) {
    companion object {
        private const val ANIM_DURATION = 150L
        private const val BG_ALPHA = 0.4f
        private const val CARD_SCALE_VALUE = 0.8f
        private val PB_SIZE = Device.dp(50f)
        /**
         * The card is 57% of the screen width and 77% of that high, so a 1080 px wide screen gives
         * 616 by 474 px. The size is read once, when init adds the card.
         */
        private fun cardWidth() = (Device.screenWidth() * 0.57f).roundToInt()
        private fun cardHeight() = (cardWidth() * 0.77f).roundToInt()
    }

    private val dimView = View(context).apply {
        setBackgroundColor(Color.WHITE)
        alpha = 0f
    }

    private val card = FrameLayout(context).apply { applyCardStyle() }

    private val pb = ProgressBar(context).apply {
        isIndeterminate = true
        indeterminateTintList = ColorStateList.valueOf(Color.argb(0xFF, 0xF2, 0x76, 0x2F))
    }

    private var animator: ValueAnimator? = null

    init {
        id = R.id.v_modal_progress
        // Clickable and focusable, so touches and focus land on the overlay instead of the views
        // beneath it.
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true

        // Starts hidden; only startAnimating shows it.
        isInvisible = true
        elevationCompat = Device.dpf(4f)

        addView(dimView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(card, LayoutParams(cardWidth(), cardHeight()).apply { gravity = Gravity.CENTER })
        card.addView(pb, LayoutParams(PB_SIZE, PB_SIZE).apply { gravity = Gravity.CENTER })
    }

    fun startAnimating() {
        animator?.end()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = ANIM_DURATION
            addUpdateListener {
                (it.animatedValue as Float).let { value ->
                    dimView.alpha = BG_ALPHA * value
                    card.alpha = value
                    // Scale runs from 0.2 at value 0 to 1.0 at value 1. At value 0.5 the card is
                    // at 0.6 scale and the dim alpha is 0.2.
                    card.scaleX = 0.2f + CARD_SCALE_VALUE * value
                    card.scaleY = 0.2f + CARD_SCALE_VALUE * value
                }
            }
        }
        isInvisible = false
        animator?.start()
    }

    fun stopAnimating() {
        animator?.end()
        // end() above has already pushed any fade-in to value 1, so starting this one from 1
        // causes no visible jump.
        animator = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = ANIM_DURATION
            addUpdateListener {
                (it.animatedValue as Float).let { value ->
                    dimView.alpha = BG_ALPHA * value
                    card.alpha = value
                    card.scaleX = 0.2f + CARD_SCALE_VALUE * value
                    card.scaleY = 0.2f + CARD_SCALE_VALUE * value
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Qualified because a plain this here would be the listener object, not the
                    // view.
                    this@ModalProgressView.isInvisible = true
                }
            })
        }
        animator!!.start()
    }
}
