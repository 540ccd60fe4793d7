/*
 * Builds one favorite-driver grid item in code: a rounded car photo on top, the driver name under
 * it and the car text under that. The three children are public so a view holder can fill them.
 * One ConstraintSet positions them once, during construction.
 */
package com.quasavio.ee.presentation.favorites

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.quasavio.ee.R
import com.quasavio.ee.presentation.fontFiraSansMedium2
import com.quasavio.ee.presentation.fontFiraSansMedium3
import com.quasavio.ee.presentation.selectableItemBackgroundId
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.util.UIUtils

class FavoriteDriversCell(context: Context) : ConstraintLayout(context) {
    val carPhoto: RoundedImageView
    val car: TextView
    val driver: TextView

    init {
        carPhoto = RoundedImageView(context)
        // Every child needs an id before the ConstraintSet at the end is applied, because the set
        // refers to views only by id and applyTo rejects children that have none.
        carPhoto.id = R.id.iv_car_photo
        carPhoto.scaleType = ImageView.ScaleType.CENTER_CROP
        carPhoto.cornerRadius = UIUtils.dp(20f).toFloat()

        driver = TextView(context)
        driver.id = R.id.tv_driver_name
        // A single line with an end ellipsis keeps each text to one line whatever the length of
        // the name.
        driver.maxLines = 1
        driver.gravity = Gravity.CENTER
        driver.setTextColor(Colors.BRAND_PURPLE)
        driver.ellipsize = TextUtils.TruncateAt.END
        driver.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        driver.typeface = context.fontFiraSansMedium3()

        car = TextView(context)
        car.id = R.id.tv_name
        car.maxLines = 1
        car.gravity = Gravity.CENTER
        car.setTextColor(Colors.BRAND_PURPLE)
        car.ellipsize = TextUtils.TruncateAt.END
        car.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
        car.typeface = context.fontFiraSansMedium2()

        // RecyclerView.LayoutParams because the cell is created as a RecyclerView item: the width
        // fills its grid column and the height follows the content.
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(0, UIUtils.dp(12f), 0, UIUtils.dp(6f))
        setBackgroundResource(context.selectableItemBackgroundId)

        addView(carPhoto)
        addView(driver)
        addView(car)

        val cs = ConstraintSet()
        cs.constrainWidth(carPhoto.id, ConstraintSet.MATCH_CONSTRAINT)
        cs.constrainHeight(carPhoto.id, ConstraintSet.MATCH_CONSTRAINT)
        cs.connect(carPhoto.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START,
                UIUtils.dp(8f))
        cs.connect(carPhoto.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        cs.connect(carPhoto.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END,
                UIUtils.dp(8f))
        // Only the top edge is connected vertically, so the height is derived from the width at
        // 4:3. For example, a photo 120 px wide becomes 90 px tall.
        cs.setDimensionRatio(carPhoto.id, "4:3")

        cs.constrainWidth(driver.id, ConstraintSet.MATCH_CONSTRAINT)
        cs.constrainHeight(driver.id, ConstraintSet.WRAP_CONTENT)
        // The dp(1f) side margins let the name use nearly the whole cell width, wider than the
        // photo with its dp(8f) inset.
        cs.connect(driver.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START,
                UIUtils.dp(1f))
        cs.connect(driver.id, ConstraintSet.TOP, carPhoto.id, ConstraintSet.BOTTOM,
                UIUtils.dp(5f))
        cs.connect(driver.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END,
                UIUtils.dp(1f))

        cs.constrainWidth(car.id, ConstraintSet.MATCH_CONSTRAINT)
        cs.constrainHeight(car.id, ConstraintSet.WRAP_CONTENT)
        // The car text takes the driver view's start and end, so both lines share exactly one
        // horizontal span, and changing the driver margins moves both.
        cs.connect(car.id, ConstraintSet.START, driver.id, ConstraintSet.START)
        cs.connect(car.id, ConstraintSet.TOP, driver.id, ConstraintSet.BOTTOM,
                UIUtils.dp(1f))
        cs.connect(car.id, ConstraintSet.END, driver.id, ConstraintSet.END)
        // Must run after all three addView calls, since the constraints are applied to the
        // children already attached.
        cs.applyTo(this)
    }
}
