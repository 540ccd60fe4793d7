/*
 * Lays out, in code, a row with a square icon box on the left and a title and subtitle to its
 * right, stacked in a packed vertical chain. The init block creates the views and constraints.
 * configure then sets the icon, colours, text sizes, typeface and text, and hides the subtitle
 * when it is null. addBadgeIcon places a small white-tinted icon on a coloured shape just after
 * the title, creating it at most once. removeBadgeIcon detaches it and forgets it, so the next
 * addBadgeIcon builds a fresh one.
 */
package com.quasavio.ee.presentation.common.button

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.CHAIN_PACKED
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.MATCH_CONSTRAINT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.constraintlayout.widget.ConstraintSet.WRAP_CONTENT
import com.quasavio.ee.R
import com.quasavio.ee.presentation.fontMontserratBold
import com.quasavio.ee.presentation.removeFromParent
import com.quasavio.ee.presentation.shapeDrawable
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.util.dp
import com.quasavio.ee.util.dpf

/**
 * Button with icon on the left, text in the middle and icon on the right
 */
class RowButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    /**
     * This is the box's side length, and configure also passes it as the corner radius of the box
     * background.
     */
    private val iconBoxSize: Int
    private val iconBox: FrameLayout
    private val ivIcon: ImageView
    private var badgeIcon: ImageView? = null
    private val tvTitle: TextView
    private val tvSubtitle: TextView

    init {
        iconBoxSize = 55F.dp
        ivIcon = ImageView(context)
        iconBox = FrameLayout(context).apply {
            // The icon sits centred inside the box at 24 × 24.
            addView(ivIcon, FrameLayout.LayoutParams(24F.dp, 24F.dp).apply { gravity = Gravity.CENTER })
            id = R.id.v1
        }.also { addView(it) }
        tvTitle = TextView(context).apply {
            id = R.id.tv1
        }.also { addView(it) }
        tvSubtitle = TextView(context).apply {
            id = R.id.tv2
        }.also { addView(it) }
        // This set is not cloned from the layout, so it starts empty and defines constraints only
        // for the box and the two texts.
        ConstraintSet().apply {
            constrainWidth(iconBox.id, iconBoxSize)
            constrainHeight(iconBox.id, iconBoxSize)
            connect(iconBox.id, START, PARENT_ID, START, 6F.dp)
            connect(iconBox.id, TOP, PARENT_ID, TOP, 11F.dp)
            // The box fixes a minimum row height of 11 + 55 + 12 = 78 dp.
            connect(iconBox.id, BOTTOM, PARENT_ID, BOTTOM, 12F.dp)

            constrainWidth(tvTitle.id, MATCH_CONSTRAINT)
            constrainHeight(tvTitle.id, WRAP_CONTENT)
            connect(tvTitle.id, START, iconBox.id, END, 18F.dp)
            connect(tvTitle.id, TOP, PARENT_ID, TOP)
            connect(tvTitle.id, END, PARENT_ID, END)
            // Title bottom to subtitle top, together with subtitle top to title bottom, links the
            // two texts into a chain. CHAIN_PACKED keeps them together and centres the pair
            // vertically.
            connect(tvTitle.id, BOTTOM, tvSubtitle.id, TOP)
            setVerticalChainStyle(tvTitle.id, CHAIN_PACKED)

            constrainWidth(tvSubtitle.id, MATCH_CONSTRAINT)
            constrainHeight(tvSubtitle.id, WRAP_CONTENT)
            connect(tvSubtitle.id, START, tvTitle.id, START)
            connect(tvSubtitle.id, TOP, tvTitle.id, BOTTOM)
            connect(tvSubtitle.id, END, tvTitle.id, END)
            connect(tvSubtitle.id, BOTTOM, PARENT_ID, BOTTOM)
            setVerticalChainStyle(tvSubtitle.id, CHAIN_PACKED)

            applyTo(this@RowButton)
        }
    }

    /**
     * Configures properties of this button's elements
     */
    fun configure(
        @DrawableRes iconResId: Int,
        title: String,
        subtitle: String? = null,
        @ColorInt iconTint: Int = Colors.BRAND_PURPLE,
        @ColorInt iconBoxColor: Int? = null,
        iconBoxElevation: Float = 4F.dpf,
        titleTextSize: Float = 18F,
        subtitleTextSize: Float = 12F,
        @ColorInt titleTextColor: Int = Colors.BRAND_PURPLE,
        @ColorInt subtitleTextColor: Int = Colors.BRAND_RED,
        typeface: Typeface? = context.fontMontserratBold()
    ) {
        // A null iconBoxColor clears the box background; otherwise the box gets a shape in that
        // colour.
        iconBox.background = iconBoxColor?.let { shapeDrawable(it, iconBoxSize.toFloat()) }
        iconBox.elevation = iconBoxElevation
        ivIcon.imageTintList = ColorStateList.valueOf(iconTint)
        ivIcon.setImageResource(iconResId)
        tvTitle.maxLines = 2
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize)
        tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, subtitleTextSize)
        tvTitle.setTextColor(titleTextColor)
        tvSubtitle.setTextColor(subtitleTextColor)
        tvTitle.setTypeface(typeface)
        tvSubtitle.setTypeface(typeface)
        tvTitle.text = title
        tvSubtitle.text = subtitle
        // GONE takes the subtitle out of the chain, so the title is centred on its own.
        tvSubtitle.visibility = if (subtitle != null) View.VISIBLE else View.GONE
    }

    fun addBadgeIcon(@DrawableRes iconResId: Int, @ColorInt backgroundColor: Int) {
        if (badgeIcon == null) {
            badgeIcon = ImageView(context).apply { id = R.id.iv1 }.also { imageView ->
                addView(imageView)
                ConstraintSet().apply {
                    // Unlike init, this set is cloned from the current layout, so existing
                    // constraints are kept and only the changes below are layered on.
                    clone(this@RowButton)

                    // The title wraps its content and loses its end anchor, so the badge can
                    // follow the text directly at a 16 dp gap.
                    constrainWidth(tvTitle.id, WRAP_CONTENT)
                    clear(tvTitle.id, END)

                    constrainWidth(imageView.id, 24F.dp)
                    constrainHeight(imageView.id, 24F.dp)
                    connect(imageView.id, START, tvTitle.id, END, 16F.dp)
                    // The badge is vertically centred on the row, not on the title.
                    connect(imageView.id, TOP, PARENT_ID, TOP)
                    connect(imageView.id, BOTTOM, PARENT_ID, BOTTOM)

                    applyTo(this@RowButton)
                }
            }
        }
        // The branch above guarantees a non-null badge here. Repeat calls only change its image
        // and background colour.
        badgeIcon!!.apply {
            setImageResource(iconResId)
            imageTintList = ColorStateList.valueOf(Color.WHITE)
            background = shapeDrawable(backgroundColor, 24F.dpf)
        }
    }

    fun removeBadgeIcon() {
        badgeIcon?.removeFromParent()
        badgeIcon = null
    }
}
