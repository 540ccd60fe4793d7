/*
 * Builds a RecyclerView row in code: a fixed-height ConstraintLayout holding a car image over a
 * scalable background view, a badge, a title with an ETA line, a busy label and price texts, with
 * a ComposeView below it for the adjust-price panel. The constraints are built once in init by
 * cloning the filled layout into a ConstraintSet and applying it back. Callers then drive the row
 * through changeCarIcon, showAdjustPriceView or hideAdjustPriceView, and runAnimation. The
 * animatorSet and pulsing fields hold the background animation between calls, so attaching
 * restarts it and detaching cancels it.
 */
package com.quasavio.ee.presentation.home.categories

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.quasavio.ee.R
import com.quasavio.ee.core_ui.adjust_price.AdjustPriceView
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.presentation.fontMontserratSemiBold
import com.quasavio.ee.presentation.setBackgroundCompat
import com.quasavio.ee.presentation.setWidthAndHeight
import com.quasavio.ee.presentation.setStartToStartConstraint
import com.quasavio.ee.presentation.setEndToEndConstraint
import com.quasavio.ee.presentation.setTopToTopConstraint
import com.quasavio.ee.presentation.setBottomToBottomConstraint
import com.quasavio.ee.presentation.setEndToStartConstraint
import com.quasavio.ee.presentation.setTopToBottomConstraint
import com.quasavio.ee.presentation.shapeDrawable
import com.quasavio.ee.shared.core.presentation.adjust_price.AdjustPriceViewModel
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.util.getDp
import com.quasavio.ee.util.getDpf

class CategoryVerticalCell(context: Context) : LinearLayout(context) {

    val mainCl = ConstraintLayout(context)
    val carBgColor: View
    val carImage: ImageView
    val badgeImage: ImageView
    val title: TextView
    val eta: TextView
    val busy: TextView
    val crossedPrice: TextView
    val pricePrefix: TextView
    val price: TextView
    val composeView: ComposeView

    companion object {
        const val BG_COLOR_DEFAULT = Color.WHITE
        val BG_COLOR_SELECTED = Color.argb(255, 217, 228, 255)
        /**
         * Computed once, when the companion is first used; mainCl takes this as its fixed height,
         * and it also sets the background size below.
         */
        val CELL_HEIGHT = getDp(74f)

        /**
         * Background for the busy label, passed a gray color and a 15dp value.
         */
        fun busyBg(): Drawable {
            return shapeDrawable(Color.argb(255, 192, 193, 192), getDpf(15f))
        }

        /**
         * The background starts almost invisible at 0.01, grows to full size at 1 and then pulses
         * between 1 and 0.7.
         */
        const val BG_COLOR_SCALE_INITIAL = 0.01f
        const val BG_COLOR_SCALE_END = 1f
        const val BG_COLOR_SCALE_INTERMEDIARY = .7f
    }

    /**
     * Last icon set through changeCarIcon; null until the first call, so the first call always
     * loads the image.
     */
    private var carIconResId: Int? = null

    init {
        // Starts shrunk to BG_COLOR_SCALE_INITIAL, so it stays practically hidden until
        // runAnimation grows it.
        carBgColor = View(context).apply {
            id = R.id.v1
            scaleX = BG_COLOR_SCALE_INITIAL
            scaleY = BG_COLOR_SCALE_INITIAL
        }

        carImage = ImageView(context).apply {
            id = R.id.iv1
            scaleType = ImageView.ScaleType.CENTER
        }

        // Drawn inside a 32dp box with 4dp padding on each side, tinted white.
        badgeImage = ImageView(context).apply {
            id = R.id.iv2
            scaleType = ImageView.ScaleType.FIT_XY
            val dp4 = getDp(4F)
            setPadding(dp4, dp4, dp4, dp4)
            imageTintList = ColorStateList.valueOf(Color.WHITE)
        }

        title = TextView(context).apply {
            id = R.id.tv1
            setTextColor(Color.BLACK)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            typeface = fontMontserratSemiBold(context)
            includeFontPadding = false
        }

        eta = TextView(context).apply {
            id = R.id.tv2
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setTextColor(Colors.BRAND_PURPLE)
            typeface = fontMontserratSemiBold(context)
            includeFontPadding = false
        }

        busy = TextView(context).apply {
            id = R.id.tv5
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setText(R.string.home_category_eta_busy)
            isAllCaps = true
            typeface = fontMontserratSemiBold(context)
            val dp3 = getDp(3f)
            val dp11 = getDp(11f)
            setPadding(dp11, dp3, dp11, dp3)
            setBackgroundCompat(busyBg())
        }

        crossedPrice = TextView(context).apply {
            id = R.id.tv6
            setTextColor(Color.argb(255, 163, 163, 163))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            typeface = fontMontserratSemiBold(context)
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        pricePrefix = TextView(context).apply {
            id = R.id.tv4
            setTextColor(Colors.BRAND_PURPLE)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            typeface = fontMontserratSemiBold(context)
        }

        price = TextView(context).apply {
            id = R.id.tv3
            setTextColor(Colors.BRAND_PURPLE)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            typeface = fontMontserratSemiBold(context)
        }

        // The composition is disposed when the view tree's lifecycle is destroyed, not when the
        // view detaches, so it survives detach and reattach during RecyclerView recycling.
        composeView = ComposeView(context).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        }

        orientation = VERTICAL
        // The row is a RecyclerView item, so it takes RecyclerView.LayoutParams: full width,
        // height wrapping mainCl plus the ComposeView.
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(mainCl, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CELL_HEIGHT))
        addView(composeView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // Children must be added before clone, because the ConstraintSet is built from the views
        // the layout holds at that moment.
        mainCl.addView(carBgColor)
        mainCl.addView(carImage)
        mainCl.addView(badgeImage)
        mainCl.addView(title)
        mainCl.addView(eta)
        mainCl.addView(busy)
        mainCl.addView(crossedPrice)
        mainCl.addView(pricePrefix)
        mainCl.addView(price)

        val cs = ConstraintSet().apply {
            clone(mainCl)
        }

        // Leaves a 7dp inset at top and bottom: a 74dp cell gives a 60dp square background.
        val bgSize = CELL_HEIGHT - getDp(7f) * 2
        cs.setWidthAndHeight(carBgColor, bgSize, bgSize)
        // Pinning all four edges to carImage centers the background on the image, whatever the
        // image size.
        cs.setStartToStartConstraint(carBgColor, carImage.id)
        cs.setEndToEndConstraint(carBgColor, carImage.id)
        cs.setTopToTopConstraint(carBgColor, carImage.id)
        cs.setBottomToBottomConstraint(carBgColor, carImage.id)

        cs.setWidthAndHeight(carImage)
        cs.setStartToStartConstraint(carImage, ConstraintSet.PARENT_ID, getDp(16f))
        cs.setTopToTopConstraint(carImage, ConstraintSet.PARENT_ID)
        cs.setBottomToBottomConstraint(carImage, ConstraintSet.PARENT_ID)
        cs.setWidthAndHeight(badgeImage, getDp(32f), getDp(32f))
        // The badge starts 6dp before the car image's start edge and is centered on the image
        // vertically.
        cs.setStartToStartConstraint(badgeImage, carImage.id, getDp(-6f))
        cs.setTopToTopConstraint(badgeImage, carImage.id)
        cs.setBottomToBottomConstraint(badgeImage, carImage.id)

        // The barrier follows the leftmost start edge of the four right-side views, so the title's
        // end moves with whichever of them is widest.
        cs.createBarrier(
            R.id.v2,
            Barrier.START,
            0,
            pricePrefix.id,
            price.id,
            crossedPrice.id,
            busy.id
        )

        // The title fills the space from 98dp after the parent's start to 10dp before the barrier,
        // and is centered vertically; eta hangs below it.
        cs.setWidthAndHeight(title, ConstraintSet.MATCH_CONSTRAINT)
        cs.setStartToStartConstraint(title, ConstraintSet.PARENT_ID, getDp(98f))
        cs.setEndToStartConstraint(title, R.id.v2, getDp(10f))
        cs.setTopToTopConstraint(title, ConstraintSet.PARENT_ID)
        cs.setBottomToBottomConstraint(title, ConstraintSet.PARENT_ID)

        cs.setWidthAndHeight(eta)
        cs.setStartToStartConstraint(eta, title)
        cs.setTopToBottomConstraint(eta, title)

        cs.setWidthAndHeight(busy)
        // 0 is the value of ConstraintSet.PARENT_ID, so the busy label is pinned 15dp from the
        // parent's end and centered vertically.
        cs.setEndToEndConstraint(busy, 0, getDp(15f))
        cs.setTopToTopConstraint(busy, 0)
        cs.setBottomToBottomConstraint(busy, 0)

        cs.setWidthAndHeight(crossedPrice)
        // The struck-through old price sits 22dp to the left of the current price.
        cs.setEndToStartConstraint(crossedPrice, price, getDp(22f))
        cs.setTopToTopConstraint(crossedPrice, 0)
        cs.setBottomToBottomConstraint(crossedPrice, 0)

        cs.setWidthAndHeight(pricePrefix)
        cs.setEndToEndConstraint(pricePrefix, price)
        // The prefix shares price's end edge, and its bottom is set against price's bottom with a
        // 17dp margin.
        cs.setBottomToBottomConstraint(pricePrefix, price, getDp(17f))

        cs.setWidthAndHeight(price)
        cs.setEndToEndConstraint(price, ConstraintSet.PARENT_ID, getDp(20f))
        cs.setTopToTopConstraint(price, ConstraintSet.PARENT_ID)
        cs.setBottomToBottomConstraint(price, ConstraintSet.PARENT_ID)
        cs.applyTo(mainCl)
    }

    /**
     * Each call replaces the composed content; the state is read with collectAsState, so the panel
     * recomposes whenever viewModel.stateFlow emits.
     */
    fun showAdjustPriceView(viewModel: AdjustPriceViewModel) {
        composeView.isVisible = true
        composeView.setContent {
            ForusTheme {
                AdjustPriceView(
                    viewModel.stateFlow.collectAsState().value,
                    stringResource(R.string.deal_category_offer_price_title),
                    modifier = Modifier.fillMaxWidth(),
                    color = androidx.compose.ui.graphics.Color.Unspecified,
                    padding = PaddingValues(bottom = 16.dp),
                )
            }
        }
    }

    /**
     * Only hides the view; the composition and its content stay until showAdjustPriceView replaces
     * them or the lifecycle is destroyed.
     */
    fun hideAdjustPriceView() {
        composeView.isVisible = false
    }

    fun changeCarIcon(resId: Int) {
        // Optimization. Don't update icon if it's not necessary
        if (carIconResId != resId) {
            carIconResId = resId
            carImage.setImageResource(resId)
        }
    }

    /**
     * Non-null once runAnimation has built a set; onAttachedToWindow then reruns the animation
     * with the saved pulsing flag.
     */
    private var animatorSet: AnimatorSet? = null
    private var pulsing = false

    @SuppressLint("Recycle")
    fun runAnimation(pulse: Boolean) {
        animatorSet?.cancel()
        pulsing = pulse
        val bgAnimInitial = if (carBgColor.scaleX < BG_COLOR_SCALE_END) {
            ValueAnimator.ofFloat(carBgColor.scaleX, BG_COLOR_SCALE_END)
        } else {
            null
        }
        val bgAnim = if (pulse) {
            ValueAnimator.ofFloat(BG_COLOR_SCALE_END, BG_COLOR_SCALE_INTERMEDIARY)
        } else {
            null
        }
        if (bgAnimInitial == null && bgAnim == null) return

        bgAnimInitial?.duration = 100L
        bgAnim?.duration = 1000L
        bgAnim?.repeatCount = ValueAnimator.INFINITE
        bgAnim?.repeatMode = ValueAnimator.REVERSE

        // One listener feeds both animators and copies each value to both axes, so the background
        // scales evenly.
        val listener = ValueAnimator.AnimatorUpdateListener {
            val newFraction = it.animatedValue as Float
            carBgColor.scaleX = newFraction
            carBgColor.scaleY = newFraction
        }
        bgAnimInitial?.addUpdateListener(listener)
        bgAnim?.addUpdateListener(listener)

        val animList = listOfNotNull(bgAnimInitial, bgAnim)

        // Played in sequence, so the pulse starts only after the grow finishes.
        animatorSet = AnimatorSet().also {
            it.playSequentially(animList)
        }
        animatorSet!!.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts from the current scale, so a row that was pulsing when it detached pulses again
        // when it is reattached.
        if (animatorSet != null) runAnimation(pulsing)
    }

    override fun onDetachedFromWindow() {
        // Cancelling here stops the endless pulse from running while the row is off-screen.
        animatorSet?.cancel()
        super.onDetachedFromWindow()
    }
}
