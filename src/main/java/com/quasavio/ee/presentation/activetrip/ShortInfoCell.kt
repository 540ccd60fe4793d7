/*
 * Builds a trip summary cell in code: a drag handle at the top, a car photo on the start side, a
 * stack of number, description and company text beside the photo, and a tips container at the end.
 * Each child gets a fixed id in its initializer because the ConstraintSet in init addresses views
 * by id. init adds the views first, then clones the layout, sets the constraints and applies them
 * back. createCompositions attaches Compose content to the tips container, and disposeCompositions
 * removes it from that same container.
 */
package com.quasavio.ee.presentation.activetrip

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.makeramen.roundedimageview.RoundedImageView
import com.quasavio.ee.R
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.fontMontserratBold
import com.quasavio.ee.presentation.fontMontserratSemiBold
import com.quasavio.ee.presentation.removeComposeViews
import com.quasavio.ee.presentation.setBackgroundCompat
import com.quasavio.ee.presentation.setBottomToBottomConstraint
import com.quasavio.ee.presentation.setBottomToTopConstraint
import com.quasavio.ee.presentation.setConstraintsToView
import com.quasavio.ee.presentation.setEndToEndConstraint
import com.quasavio.ee.presentation.setEndToStartConstraint
import com.quasavio.ee.presentation.setStartToEndConstraint
import com.quasavio.ee.presentation.setStartToStartConstraint
import com.quasavio.ee.presentation.setTopToBottomConstraint
import com.quasavio.ee.presentation.setTopToTopConstraint
import com.quasavio.ee.presentation.setWidthAndHeight
import com.quasavio.ee.presentation.shapeDrawable
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.util.dp
import com.quasavio.ee.util.dpf

class ShortInfoCell(context: Context): ConstraintLayout(context) {

    /**
     * A 50 by 5 bar, centred horizontally by constraints to both parent sides and placed 15 below
     * the top.
     */
    val dragger = View(context).apply {
        id = R.id.v1
        setBackgroundCompat(shapeDrawable(Colors.PULL_BAR_HANDLE, 100f.dpf))
    }

    val carPhoto = RoundedImageView(context).apply {
        id = R.id.iv1
        scaleType = ImageView.ScaleType.CENTER_CROP
        cornerRadius = 84f.dpf
    }

    val carNumber = TextView(context).apply {
        id = R.id.tv1
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f)
        setTextColor(Colors.BRAND_PURPLE)
        gravity = Gravity.START
        maxLines = 1
        typeface = context.fontMontserratBold()
    }

    val carDescription = TextView(context).apply {
        id = R.id.tv2
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        setTextColor(Color.BLACK)
        gravity = Gravity.START
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        typeface = context.fontMontserratBold()
    }

    val company = TextView(context).apply {
        id = R.id.tv3
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        setTextColor(Color.argb(255, 126, 126, 126))
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.START
        typeface = context.fontMontserratSemiBold()
    }

    /**
     * Starts GONE. While it is gone, ConstraintLayout collapses it to a point, and company's end
     * constraint still resolves against that point.
     */
    val tipsOnboardingButton = FrameLayout(context).apply {
        id = R.id.v2
        visibility = View.GONE
    }

    init {
        addView(dragger)
        addView(carPhoto)
        addView(company)
        addView(carDescription)
        addView(carNumber)
        addView(tipsOnboardingButton)

        // clone must run after the addView calls, because it reads the children already present
        // and needs each of them to have an id. applyTo then writes the combined set back onto
        // this layout.
        ConstraintSet().apply {
            clone(this@ShortInfoCell)

            setWidthAndHeight(dragger, 50f.dp, 5f.dp)
            setStartToStartConstraint(dragger, ConstraintSet.PARENT_ID)
            setEndToEndConstraint(dragger, ConstraintSet.PARENT_ID)
            setTopToTopConstraint(dragger, ConstraintSet.PARENT_ID, 15f.dp)

            setWidthAndHeight(carPhoto, 84f.dp, 84f.dp)
            // Per side: target view, target id, margin
            setConstraintsToView(
                carPhoto,
                null, ConstraintSet.PARENT_ID, 13f.dp,
                null, ConstraintSet.PARENT_ID, 18f.dp,
                null, null, 0,
                null, ConstraintSet.PARENT_ID, 18f.dp
            )

            // Company spans from 23 past the photo's end to 8 before the tips container, so a long
            // name ellipsizes instead of running under the container. It sits 1 below the
            // description.
            setWidthAndHeight(company, 0)
            setStartToEndConstraint(company, carPhoto, 23f.dp)
            setTopToBottomConstraint(company, carDescription, 1f.dp)
            setEndToStartConstraint(company, tipsOnboardingButton, 8f.dp)

            setWidthAndHeight(carDescription, 0)
            setConstraintsToView(
                carDescription,
                company, null, 0,
                null, null, 0,
                company
            )
            // The description is held between the photo's top plus 15 and the photo's bottom,
            // which is 69 of the photo's 84 height. The number and company hang above and below
            // it, so the whole text stack moves with this view.
            setTopToTopConstraint(carDescription, carPhoto.id, 15f.dp)
            setBottomToBottomConstraint(carDescription, carPhoto.id)

            // The number takes its start from company and its bottom from the description's top,
            // so all three texts share one start edge.
            setWidthAndHeight(carNumber)
            setStartToStartConstraint(carNumber, company)
            setBottomToTopConstraint(carNumber, carDescription)

            // The tips container is vertically centred on the photo and held 16 from the parent
            // end.
            setWidthAndHeight(tipsOnboardingButton)
            setTopToTopConstraint(tipsOnboardingButton, carPhoto.id)
            setEndToEndConstraint(tipsOnboardingButton, ConstraintSet.PARENT_ID, 16f.dp)
            setBottomToBottomConstraint(tipsOnboardingButton, carPhoto.id)

            applyTo(this@ShortInfoCell)
        }
    }

    /**
     * Mounts the themed tips onboarding button from ComposableSingletonsShortInfoCellKt into the
     * tips container. disposeCompositions removes the Compose views from that same container.
     */
    fun createCompositions() {
        tipsOnboardingButton.addComposeView(ComposableSingletonsShortInfoCellKt.themedTipsOnboardingButton)
    }

    fun disposeCompositions() {
        tipsOnboardingButton.removeComposeViews()
    }
}
