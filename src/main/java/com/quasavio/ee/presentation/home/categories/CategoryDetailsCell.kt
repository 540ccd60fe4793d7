/*
 * Builds, in code, a panel that describes one car class: an icon, a title, a subtitle, six rows
 * that each pair a label with a value, and a fixed description line. The field initializers create
 * the child views and give them ids. The init block adds the views and then positions them with
 * one ConstraintSet, stacking the rows under the title. configure copies the texts from a
 * CarClassInfo and hides the additional-fee and waiting-fare rows when their values are null.
 * Because ConstraintSet matches constraints to views by id, each child needs a distinct id, and
 * every view must be added before the set is applied.
 */
package com.quasavio.ee.presentation.home.categories

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.quasavio.ee.R
import com.quasavio.ee.business.home.CarClassInfo
import com.quasavio.ee.presentation.fontFiraSansBold2
import com.quasavio.ee.presentation.fontFiraSansMedium2
import com.quasavio.ee.shared.core.util.getDrawableResId
import com.quasavio.ee.shared.trip.presentation.categories.categoryFlagToCarImage
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.util.UIUtils

class CategoryDetailsCell(context: Context) : ConstraintLayout(context) {

    /**
     * CENTER draws the drawable at its own size without scaling, and the view is sized by
     * WRAP_CONTENT, so the view takes the drawable's size.
     */
    private val classImage = ImageView(context).apply {
        id = R.id.iv_icon
        scaleType = ImageView.ScaleType.CENTER
    }

    private val title = TextView(context).apply {
        id = R.id.tv_title
        setTextColor(TITLE_COLOR)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        typeface = context.fontFiraSansBold2()
        gravity = Gravity.START
    }

    /**
     * Inside apply, the name title resolves to the FareCell's own title label, not to the outer
     * title view, because the apply receiver is the innermost implicit receiver.
     */
    private val startFare = FareCell(context).apply {
        id = R.id.fare_1
        title.setText(com.quasavio.ee.core_ui.R.string.home_category_start_fare)
    }

    private val kmFare = FareCell(context).apply {
        id = R.id.fare_2
        title.setText(com.quasavio.ee.core_ui.R.string.home_category_km_fare)
    }

    private val minuteFare = FareCell(context).apply {
        id = R.id.fare_3
        title.setText(com.quasavio.ee.core_ui.R.string.home_category_time_fare)
    }

    /**
     * This row is declared before additionalFee, but init adds it after additionalFee and chains
     * it below additionalFee.
     */
    private val waitingFare = FareCell(context).apply {
        id = R.id.fare_4
        title.setText(com.quasavio.ee.core_ui.R.string.home_category_waiting_fare)
    }

    private val additionalFee = FareCell(context).apply {
        id = R.id.fare_5
        title.setText(com.quasavio.ee.core_ui.R.string.home_category_additional_fee)
    }

    private val minimumFare = FareCell(context).apply {
        id = R.id.fare_6
        title.setText(com.quasavio.ee.core_ui.R.string.home_category_minimum_fare)
    }

    private val description = TextView(context).apply {
        id = R.id.tv_description
        setTextColor(Color.argb(255, 141, 141, 141))
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
        typeface = context.fontFiraSansMedium2()
        gravity = Gravity.START
        setText(com.quasavio.ee.core_ui.R.string.home_category_description)
    }

    private val subtitle = TextView(context).apply {
        id = R.id.tv_subtitle
        setTextColor(SUBTITLE_COLOR)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        typeface = context.fontFiraSansMedium2()
        gravity = Gravity.START
    }

    init {
        // The views are added here, before the ConstraintSet is applied at the end of init, so
        // that every id the set refers to belongs to a child.
        addView(classImage)
        addView(title)
        addView(subtitle)
        addView(startFare)
        addView(kmFare)
        addView(minuteFare)
        addView(additionalFee)
        addView(waitingFare)
        addView(minimumFare)
        addView(description)

        val set = ConstraintSet()

        set.constrainWidth(classImage.id, ViewGroup.LayoutParams.WRAP_CONTENT)
        set.constrainHeight(classImage.id, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The image has no top constraint. Its bottom sits 10dp above the title, which is 91dp
        // from the parent top, so the image bottom is 81dp from the top and a taller image grows
        // upward.
        set.connect(classImage.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, UIUtils.dp(30f))
        set.connect(classImage.id, ConstraintSet.BOTTOM, title.id, ConstraintSet.TOP, UIUtils.dp(10f))

        set.constrainWidth(title.id, ConstraintSet.MATCH_CONSTRAINT)
        set.constrainHeight(title.id, ConstraintSet.WRAP_CONTENT)
        // The title starts where the image starts, 30dp in. Its end is 32dp from the parent end,
        // and MATCH_CONSTRAINT stretches it between the two.
        set.connect(title.id, ConstraintSet.START, classImage.id, ConstraintSet.START)
        set.connect(title.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, UIUtils.dp(91f))
        set.connect(title.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, UIUtils.dp(32f))

        set.constrainWidth(subtitle.id, ConstraintSet.MATCH_CONSTRAINT)
        set.constrainHeight(subtitle.id, ConstraintSet.WRAP_CONTENT)
        // The subtitle and every fare row reuse the title's start and end, so all rows line up in
        // one column.
        set.connect(subtitle.id, ConstraintSet.START, title.id, ConstraintSet.START)
        set.connect(subtitle.id, ConstraintSet.TOP, title.id, ConstraintSet.BOTTOM, UIUtils.dp(2f))
        set.connect(subtitle.id, ConstraintSet.END, title.id, ConstraintSet.END)

        set.constrainWidth(startFare.id, ConstraintSet.MATCH_CONSTRAINT)
        set.constrainHeight(startFare.id, ConstraintSet.WRAP_CONTENT)
        set.connect(startFare.id, ConstraintSet.START, title.id, ConstraintSet.START)
        // The first row is placed 62dp below the title, not below the subtitle. The rows therefore
        // keep their position whatever the subtitle's height, and the subtitle sits inside that
        // gap.
        set.connect(startFare.id, ConstraintSet.TOP, title.id, ConstraintSet.BOTTOM, UIUtils.dp(62f))
        set.connect(startFare.id, ConstraintSet.END, title.id, ConstraintSet.END)

        set.constrainWidth(kmFare.id, ConstraintSet.MATCH_CONSTRAINT)
        set.constrainHeight(kmFare.id, ConstraintSet.WRAP_CONTENT)
        set.connect(kmFare.id, ConstraintSet.START, title.id, ConstraintSet.START)
        set.connect(kmFare.id, ConstraintSet.TOP, startFare.id, ConstraintSet.BOTTOM, UIUtils.dp(4f))
        set.connect(kmFare.id, ConstraintSet.END, title.id, ConstraintSet.END)

        set.constrainWidth(minuteFare.id, ConstraintSet.MATCH_CONSTRAINT)
        set.constrainHeight(minuteFare.id, ConstraintSet.WRAP_CONTENT)
        set.connect(minuteFare.id, ConstraintSet.START, title.id, ConstraintSet.START)
        set.connect(minuteFare.id, ConstraintSet.TOP, kmFare.id, ConstraintSet.BOTTOM, UIUtils.dp(4f))
        set.connect(minuteFare.id, ConstraintSet.END, title.id, ConstraintSet.END)

        set.constrainWidth(additionalFee.id, ConstraintSet.MATCH_CONSTRAINT)
        set.constrainHeight(additionalFee.id, ConstraintSet.WRAP_CONTENT)
        set.connect(additionalFee.id, ConstraintSet.START, title.id, ConstraintSet.START)
        // When additionalFee is GONE, ConstraintLayout collapses it to a point and drops its own
        // 4dp margin. waitingFare's 4dp margin still applies, so waitingFare ends up 4dp below
        // minuteFare.
        set.connect(additionalFee.id, ConstraintSet.TOP, minuteFare.id, ConstraintSet.BOTTOM, UIUtils.dp(4f))
        set.connect(additionalFee.id, ConstraintSet.END, title.id, ConstraintSet.END)

        set.constrainWidth(waitingFare.id, ConstraintSet.MATCH_CONSTRAINT)
        set.constrainHeight(waitingFare.id, ConstraintSet.WRAP_CONTENT)
        set.connect(waitingFare.id, ConstraintSet.START, title.id, ConstraintSet.START)
        set.connect(waitingFare.id, ConstraintSet.TOP, additionalFee.id, ConstraintSet.BOTTOM, UIUtils.dp(4f))
        set.connect(waitingFare.id, ConstraintSet.END, title.id, ConstraintSet.END)

        set.constrainWidth(minimumFare.id, ConstraintSet.MATCH_CONSTRAINT)
        set.constrainHeight(minimumFare.id, ConstraintSet.WRAP_CONTENT)
        set.connect(minimumFare.id, ConstraintSet.START, title.id, ConstraintSet.START)
        // If both optional rows are GONE, minimumFare sits 4dp below minuteFare because of the
        // same collapse.
        set.connect(minimumFare.id, ConstraintSet.TOP, waitingFare.id, ConstraintSet.BOTTOM, UIUtils.dp(4f))
        set.connect(minimumFare.id, ConstraintSet.END, title.id, ConstraintSet.END)

        set.constrainWidth(description.id, ConstraintSet.MATCH_CONSTRAINT)
        set.constrainHeight(description.id, ConstraintSet.WRAP_CONTENT)
        set.connect(description.id, ConstraintSet.START, title.id, ConstraintSet.START)
        set.connect(description.id, ConstraintSet.TOP, minimumFare.id, ConstraintSet.BOTTOM, UIUtils.dp(14f))
        set.connect(description.id, ConstraintSet.END, title.id, ConstraintSet.END)
        // The constraints run from the title's 91dp top margin down to this 110dp bottom margin,
        // so when the cell wraps its content, its height comes from this vertical chain. The image
        // is not part of that chain.
        set.connect(description.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, UIUtils.dp(110f))

        set.applyTo(this)
    }

    /**
     * Lays out one row horizontally, since the LinearLayout keeps its default orientation: the
     * label, a 1dp divider that takes up the leftover width, and the value.
     */
    inner class FareCell(context: Context) : LinearLayout(context) {
        val title = TextView(context).apply {
            setTextColor(Color.argb(255, 141, 141, 141))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
            typeface = context.fontFiraSansMedium2()
        }
        private val line = View(context).apply {
            setBackgroundColor(Color.argb(255, 230, 230, 230))
        }
        val value = TextView(context).apply {
            setTextColor(Colors.BRAND_PURPLE)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
            typeface = context.fontFiraSansMedium2()
        }

        init {
            // BOTTOM gravity aligns the short divider with the bottom of the texts rather than the
            // top, and its 2dp bottom margin lifts it slightly.
            gravity = Gravity.BOTTOM
            addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            // The separator line fills the space between title and value
            addView(line, LayoutParams(0, UIUtils.dp(1f)).also { lp ->
                lp.weight = 1f
                // The 5dp margins keep the divider from touching the label on one side and the
                // value on the other.
                lp.marginStart = UIUtils.dp(5f)
                lp.marginEnd = UIUtils.dp(5f)
                lp.bottomMargin = UIUtils.dp(2f)
            })
            addView(value, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun configure(details: CarClassInfo) {
        // The car class flag is turned into an image name here, and getDrawableResId then resolves
        // that name to a resource id.
        val imageRes = details.flag.categoryFlagToCarImage()

        try {
            // If the lookup returns null, let skips the call and the previous image stays. Any
            // Throwable is only printed, so a failed lookup also leaves the old image and lets the
            // texts below still be set.
            context?.getDrawableResId(imageRes)?.let { classImage.setImageResource(it) }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        title.text = details.title
        subtitle.text = details.description

        // The start, km, time and minimum rows are never hidden. Only the two rows below get their
        // visibility set from whether their value is null.
        startFare.value.setText(details.startFare)
        kmFare.value.setText(details.kmFare)
        minuteFare.value.setText(details.timeFare)
        additionalFee.value.setText(details.additionalFee)
        // Visibility is set on every call, in both directions, so a reused cell shows the row
        // again once a later value is non-null.
        additionalFee.visibility = if (details.additionalFee == null) View.GONE else View.VISIBLE
        waitingFare.value.setText(details.waitingFare)
        waitingFare.visibility = if (details.waitingFare == null) View.GONE else View.VISIBLE
        minimumFare.value.setText(details.minimumFare)
    }

    /**
     * Shared colors. The title color is the same brand purple used for the fare values.
     */
    companion object {
        val TITLE_COLOR = Colors.BRAND_PURPLE
        val SUBTITLE_COLOR = Color.argb(255, 96, 96, 96)
    }
}
