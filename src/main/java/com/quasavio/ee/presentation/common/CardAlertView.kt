/*
 * A full-screen overlay that dims whatever it covers and shows a centered white card with an icon,
 * a title, a description and a row of cancel and confirm buttons. The companion factories fill in
 * the content for each kind of alert. showInContainer adds the overlay and sets up the buttons'
 * compositions. When the view is attached, its click listeners are wired and an entrance animation
 * starts. hide() plays the reverse animation, then disposes the compositions and detaches the
 * view, so each show is paired with one hide.
 */
package com.quasavio.ee.presentation.common

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.view.children

import com.quasavio.ee.R
import com.quasavio.ee.core_ui.R as CoreR
import com.quasavio.ee.core_ui.theme.secondary
import androidx.compose.ui.graphics.toArgb
import com.quasavio.ee.presentation.fontFiraSansBold
import com.quasavio.ee.presentation.fontFiraSansMedium
import com.quasavio.ee.presentation.fontFiraSansRegular
import com.quasavio.ee.presentation.removeFromParent
import com.quasavio.ee.presentation.setElevationCompat
import com.quasavio.ee.presentation.setInvisible
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.ui.common.TGButtonView
import com.quasavio.ee.util.Device
import com.quasavio.ee.util.getDp
import com.quasavio.ee.util.getDpf

import kotlin.math.roundToInt

open class CardAlertView(context: Context) : FrameLayout(context) {

    companion object {
        /**
         * Both colors share the same RGB and differ only in alpha, so the ArgbEvaluator fade only
         * changes the dimming, from 0 to 235.
         */
        private val bgColorStart = Color.argb(0, 239, 239, 239)
        private val bgColorEnd = Color.argb(235, 239, 239, 239)

        /**
         * This is the generic error alert. A null or blank message falls back to the "something
         * went wrong" text. The cancel button is GONE, so the weighted confirm button fills the
         * whole row.
         */
        fun default(context: Context, message: String?): CardAlertView {
            val v = CardAlertView(context)
            v.icon.setImageResource(2131231680)
            v.title.setText(R.string.error)
            if (message.isNullOrBlank()) {
                v.description.setText(R.string.something_went_wrong)
            } else {
                v.description.text = message
            }
            v.cancel.visibility = View.GONE
            v.confirm.title = context.getString(R.string.ok)
            return v
        }

        fun changeTripRoute(context: Context): CardAlertView {
            val v = CardAlertView(context)
            v.icon.setImageResource(R.drawable.img_change_route)
            v.title.setText(CoreR.string.alert_change_route_title)
            v.description.setText(CoreR.string.alert_change_route_description)
            v.cancel.visibility = View.GONE
            v.confirm.title = context.getString(CoreR.string.alert_change_route_button_positive_title)
            return v
        }

        /**
         * The formatted message embeds the price, and that price is highlighted. Both buttons stay
         * visible, so a back press acts as cancel.
         */
        fun confirmChangeTripRoute(context: Context, price: String): CardAlertView {
            val v = CardAlertView(context)
            v.icon.setImageResource(R.drawable.img_piggy_bank)
            v.title.setText(CoreR.string.trip_change_route_alert_title)

            val message = context.getString(CoreR.string.trip_change_route_alert_message, price)
            // Highlights the price inside the message with the medium font
            v.description.text = SpannedString(SpannableStringBuilder().apply {
                append(message)
                // If the medium font can't be loaded, the message is kept without any span.
                val tf = context.fontFiraSansMedium() ?: return@apply
                // Only the first occurrence of the price is styled. For example, with the message
                // "Pay 5 €" and the price "5 €", start is 4 and end is 7.
                val start = message.indexOf(price)
                val end = start + price.length
                setSpan(CustomTypefaceSpan(tf), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            })

            v.cancel.title = context.getString(R.string.cancel)
            v.confirm.title = context.getString(R.string.ok)
            return v
        }

        fun feedbackSent(context: Context): CardAlertView {
            val v = CardAlertView(context)
            v.icon.setImageResource(R.drawable.img_feedback_love)
            v.title.setText(CoreR.string.forus_feedback_alert_title)
            v.description.setText(CoreR.string.forus_feedback_alert_message)
            v.cancel.visibility = View.GONE
            v.confirm.title = context.getString(R.string.ok)
            return v
        }

        fun captcha(context: Context): CardAlertView {
            val v = CardAlertView(context)
            v.icon.setImageResource(R.drawable.hcaptcha_logo)
            v.title.setText(CoreR.string.captcha_title)
            v.description.setText(CoreR.string.captcha_description)
            v.cancel.visibility = View.GONE
            v.confirm.title = context.getString(R.string.ok)
            return v
        }

    }

    /**
     * The card's width is not set here; init sets it to 85% of the screen width.
     */
    val card = CardView(context).apply {
        setCardBackgroundColor(Color.WHITE)
        radius = getDpf(30f)
    }

    val icon = ImageView(context)

    val title = TextView(context).apply {
        setTextColor(Colors.TULIP_RED_800)
        setSingleLine()
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f)
        typeface = context.fontFiraSansBold()
    }

    val description = TextView(context).apply {
        setTextColor(Colors.BRAND_PURPLE)
        minLines = 2
        gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        typeface = context.fontFiraSansRegular()
    }

    val cancel = TGButtonView(context).apply {
        id = R.id.btn_cancel
        setBackgroundColor(secondary.toArgb())
    }

    val confirm = TGButtonView(context).apply {
        id = R.id.btn_confirm
    }

    /**
     * Each callback runs before the optional hide() in the click handlers installed by
     * onAttachedToWindow.
     */
    var onNegativeClickListener: (() -> Unit)? = null
    var onPositiveClickListener: (() -> Unit)? = null

    /**
     * Set either flag to false to keep the alert on screen after that button is tapped, for
     * example while work is still in progress.
     */
    var hideOnPositiveClick = true
    var hideOnNegativeClick = true

    /**
     * The overlay starts fully transparent and invisible until the entrance animation begins.
     * Being clickable and focusable, it takes touches on the dimmed area instead of letting them
     * reach the views beneath it.
     */
    init {
        setBackgroundColor(bgColorStart)
        setElevationCompat(this, getDpf(3f))
        isFocusable = true
        isFocusableInTouchMode = true
        isClickable = true
        setInvisible(this, true)

        // For example, a 1080 px wide screen gives a card 918 px wide.
        val screenWidth = Device.screenWidth()
        addView(card, LayoutParams(
            (screenWidth * .85f).roundToInt(), LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        })

        val container = LinearLayout(context)
        card.addView(container, LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        ))

        val llc = LinearLayout(context)

        container.orientation = LinearLayout.VERTICAL
        llc.orientation = LinearLayout.HORIZONTAL

        container.apply {

            addView(icon, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                topMargin = getDp(52f)
            })

            addView(title, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = getDp(16f)
                topMargin = getDp(20f)
                marginEnd = getDp(16f)
            })

            addView(description, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = getDp(16f)
                topMargin = getDp(10f)
                marginEnd = getDp(16f)
            })

            // The horizontal row that holds the cancel and confirm buttons.
            addView(llc, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                topMargin = getDp(4f)
                leftMargin = getDp(16f)
                rightMargin = getDp(16f)
                bottomMargin = getDp(16f)
            })
        }

        // A width of 0 with weight 1 makes the visible buttons split the row equally. A GONE
        // button takes no space.
        llc.addView(cancel, LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f
        ))

        llc.addView(confirm, LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f
        ))
    }

    /**
     * The card is reset to 50 dp lower and fully transparent on every attach, so the entrance
     * always starts from the same state. post defers the animation until after the current attach
     * pass, and the view is made visible only once the animation actually starts.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        card.apply {
            translationY = getDpf(50f)
            alpha = 0f
        }
        cancel.setOnClickListener {
            onNegativeClickListener?.invoke()
            if (hideOnNegativeClick) hide()
        }
        confirm.setOnClickListener {
            onPositiveClickListener?.invoke()
            if (hideOnPositiveClick) hide()
        }
        post {
            runAnimation(200, bgColorStart, bgColorEnd, 0f, 1f, object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    setInvisible(this@CardAlertView, false)
                }
            })
        }
    }

    /**
     * Any CardAlertView already in the container is removed first, so only this alert is shown. It
     * is added to fill the container, then the button compositions are created. The view itself is
     * returned so calls can be chained.
     */
    fun showInContainer(container: ViewGroup): CardAlertView {
        container.children.forEach {
            if (it is CardAlertView) it.removeFromParent()
        }
        container.addView(this, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ))
        createCompositions()
        return this
    }

    /**
     * Runs for 180 ms: the background fades back to transparent while the card slides 50 dp down
     * and fades out. The compositions are disposed and the view detached only when the animation
     * ends.
     */
    fun hide() {
        runAnimation(180, bgColorEnd, bgColorStart, getDpf(50f), 0f, object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                disposeCompositions()
                removeFromParent()
            }
        })
    }

    /**
     * The back press is routed through the cancel button's click listener, so the negative
     * callback and hideOnNegativeClick apply. When cancel is GONE, back does nothing.
     */
    fun onBackPressed() {
        if (cancel.visibility != View.GONE) {
            cancel.callOnClick()
        }
    }

    /**
     * translationY and alpha are target values, animated from the card's current values. The
     * background color runs from bgColorFrom to bgColorTo. All three animations share one duration
     * and one listener.
     */
    private fun runAnimation(
        duration: Long,
        bgColorFrom: Int,
        bgColorTo: Int,
        translationY: Float,
        alpha: Float,
        animatorListener: Animator.AnimatorListener
    ) {
        ValueAnimator.ofObject(ArgbEvaluator(), bgColorFrom, bgColorTo).apply {
            addUpdateListener { valueAnimator ->
                setBackgroundColor(valueAnimator.animatedValue as Int)
            }
        }.let { colorAnimator ->
            val translationAnimator = ObjectAnimator.ofFloat(card, TRANSLATION_Y, translationY)
            val alphaAnimator = ObjectAnimator.ofFloat(card, ALPHA, alpha)
            AnimatorSet().apply {
                this@apply.duration = duration
                addListener(animatorListener)
                playTogether(colorAnimator, translationAnimator, alphaAnimator)
                start()
            }
        }
    }

    /**
     * Paired with disposeCompositions, which runs from the end callback in hide().
     */
    private fun createCompositions() {
        cancel.createCompositions()
        confirm.createCompositions()
    }

    private fun disposeCompositions() {
        cancel.disposeCompositions()
        confirm.disposeCompositions()
    }
}
