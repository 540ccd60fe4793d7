/*
 * Draws one alert as a rounded purple card with a title and a close icon, and animates it in and
 * out at the top of a container. show wraps the card in a padded FrameLayout and adds it to the
 * container, then slides it down from above while it fades in. hide reverses the slide and removes
 * the frame when the animation ends. make sets the title text, which the constructor leaves empty.
 */
package com.quasavio.ee.presentation.common.alert

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.quasavio.ee.Assets
import com.quasavio.ee.R
import com.quasavio.ee.presentation.fontFiraSansMedium
import com.quasavio.ee.presentation.setInvisible
import com.quasavio.ee.presentation.shapeDrawable
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.util.Device
import com.quasavio.ee.util.getDp
import kotlin.math.abs

@SuppressLint("ViewConstructor")
class TGAlertView(context: Context, val alert: TGAlert) : ConstraintLayout(context) {

    val title: TextView = TextView(context).apply {
        id = R.id.tv_title
        setTextColor(Color.WHITE)
        gravity = Gravity.START
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        typeface = fontFiraSansMedium(context)
    }

    val close = ImageView(context).apply {
        id = R.id.iv_close
        scaleType = ImageView.ScaleType.FIT_XY
        setImageResource(2131231459)
        imageTintList = ColorStateList.valueOf(Color.WHITE)
    }

    init {
        background = shapeDrawable(Colors.BRAND_PURPLE, getDp(12f).toFloat())
        setPadding(getDp(16f), getDp(8f), getDp(8f), getDp(10f))
        // The card starts fully transparent, and only the show animation raises its alpha.
        alpha = 0f
        // Being clickable, the card consumes taps so they do not reach the views beneath it.
        isClickable = true

        addView(title)
        addView(close)

        val cSet = ConstraintSet()
        // A width of 0 means match constraints, so the title stretches from the parent's start to
        // the close icon.
        cSet.constrainWidth(title.id, 0)
        cSet.constrainHeight(title.id, ConstraintSet.WRAP_CONTENT)
        cSet.connect(title.id, START, PARENT_ID, START)
        cSet.connect(title.id, TOP, PARENT_ID, TOP, getDp(2f))
        cSet.connect(title.id, END, close.id, START)
        cSet.connect(title.id, BOTTOM, PARENT_ID, BOTTOM)

        cSet.constrainWidth(close.id, getDp(24f))
        cSet.constrainHeight(close.id, getDp(24f))
        cSet.connect(close.id, TOP, PARENT_ID, TOP)
        cSet.connect(close.id, END, PARENT_ID, END)

        cSet.applyTo(this)

        close.setOnClickListener { hide() }

    }

    fun show(container: ViewGroup) {

        val root = FrameLayout(container.context)
        root.setPadding(getDp(16f), getDp(16f), getDp(16f), getDp(16f))
        root.addView(this, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        container.addView(root, ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        // This is posted so that root.height has been measured. Starting at minus that height
        // places the frame just above the container's top edge.
        post {
            val finalTranslation = -root.height.toFloat()
            root.translationY = finalTranslation
            setInvisible(this, false)
            val anim = ValueAnimator.ofFloat(finalTranslation, 0f).apply { duration = 200 }
            anim.addUpdateListener {
                val v = it.animatedValue as Float
                root.translationY = v
                // Alpha follows progress. It is 0 at v = finalTranslation and 1 at v = 0; for a
                // 120px frame, v = -60 gives 0.5.
                alpha = (1 - abs(v / finalTranslation)).coerceIn(0f, 1f)
            }
            anim.start()
        }

        if (alert.soundAndVibrate) {
            Assets.notificationSound?.play()
            Device.vibrate(context, 1000)
        }

        if (alert.autoDismiss) {
            // Hides the alert five seconds after show is called.
            postDelayed({ hide() }, 5000L)
        }
    }

    fun hide() {

        // Slides the whole padded frame from show when there is one, and falls back to the card
        // itself if it has no parent.
        val root = (parent as? ViewGroup) ?: this
        val finalTranslation = -root.height.toFloat()
        val anim = ValueAnimator.ofFloat(0f, finalTranslation).apply { duration = 200 }
        anim.addUpdateListener {
            val v = it.animatedValue as Float
            root.translationY = v
            alpha = (1 - abs(v / finalTranslation)).coerceIn(0f, 1f)
        }
        // The frame is removed only after the slide finishes. From then on the manager no longer
        // finds this id in the container, so an alert of the same kind can be shown again.
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                (root.parent as? ViewGroup)?.removeView(root)
            }
        })
        anim.start()
    }

    companion object {
        fun make(context: Context, alert: TGAlert) = TGAlertView(context, alert).apply {
            title.text = alert.message
        }
    }
}
