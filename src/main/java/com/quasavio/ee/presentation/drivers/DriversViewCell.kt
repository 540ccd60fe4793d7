/*
 * Builds one card of the drivers list in code: a rounded white card holding a ConstraintLayout
 * with a wide car photo on top and text, price, favorite and category views placed around it. The
 * fields create and style each child, and init attaches them to the card and then positions them
 * all in a single ConstraintSet pass. DriversViewHolder fills in these public child views when it
 * binds a model.
 */
package com.quasavio.ee.presentation.drivers

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.quasavio.ee.R
import com.quasavio.ee.presentation.asRipple
import com.quasavio.ee.presentation.common.drawable.RoundedCornersDrawable
import com.quasavio.ee.presentation.fontFiraSansBold2
import com.quasavio.ee.presentation.fontFiraSansMedium3
import com.quasavio.ee.presentation.setBackgroundCompat
import com.quasavio.ee.presentation.setConstraintsToView
import com.quasavio.ee.presentation.setEndToStartConstraint
import com.quasavio.ee.presentation.setTopToBottomConstraint
import com.quasavio.ee.presentation.setWidthAndHeight
import com.quasavio.ee.presentation.shapeDrawable
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.util.Device
import com.quasavio.ee.util.dp
import com.quasavio.ee.util.dpf
import kotlin.math.roundToInt

class DriversViewCell(context: Context) : FrameLayout(context) {
    companion object {
        /**
         * Computed once, when the companion object is first used, as 92% of Device.screenWidth().
         * A width of 1080 gives 993.6, which rounds to 994.
         */
        val CAR_PHOTO_WIDTH = (Device.screenWidth() * 0.92f).roundToInt()
        /**
         * Keeps a 16:9 ratio: 994 * 9 / 16 = 559.125, which rounds to 559.
         */
        val CAR_PHOTO_HEIGHT = (CAR_PHOTO_WIDTH * 9f / 16f).roundToInt()
        val ETA_COLOR = Colors.BRAND_PURPLE
        val CAR_COLOR = Colors.BRAND_PURPLE
        val COMPANY_COLOR = Color.argb(255, 126, 126, 126)
        val PRICE_COLOR = Colors.BRAND_PURPLE
        val PRICE_BG_COLOR = Color.argb(255, 244, 244, 244)

        val FAV_BTN_SIZE = 24f.dp
        val FAV_BTN_BG_COLOR = Color.argb(255, 255, 255, 255)

        /**
         * Backgrounds come from functions rather than stored values, so each cell calls them for
         * its own drawable instead of sharing one instance.
         */
        fun etaBg(): Drawable = shapeDrawable(Color.WHITE, 10f.dpf)

        fun priceBg(): Drawable = shapeDrawable(PRICE_BG_COLOR, 100f.dpf)

        /**
         * The corner radius equals the button size, so the 24 dp square button gets a fully
         * rounded background before asRipple wraps it.
         */
        fun favButtonBg(): Drawable = shapeDrawable(FAV_BTN_BG_COLOR, FAV_BTN_SIZE.toFloat()).asRipple()
    }

    val card = CardView(context).apply {
        radius = 25f.dpf
        setCardBackgroundColor(Color.WHITE)
    }
    val cl = ConstraintLayout(context)
    val carPhoto = ImageView(context).apply {
        // Each child needs an id because ConstraintSet addresses views by id; without one the
        // constraints below would not attach to that view.
        id = R.id.iv1
        scaleType = ImageView.ScaleType.CENTER_CROP
    }
    val eta = TextView(context).apply {
        id = R.id.tv1
        setTextColor(ETA_COLOR)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f)
        typeface = fontFiraSansMedium3(context)
        setPadding(14f.dp, 5f.dp, 14f.dp, 5f.dp)
        setBackgroundCompat(etaBg())
    }
    val car = TextView(context).apply {
        id = R.id.tv2
        setTextColor(CAR_COLOR)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        gravity = Gravity.START
        typeface = fontFiraSansBold2(context)
    }
    val company = TextView(context).apply {
        id = R.id.tv3
        setTextColor(COMPANY_COLOR)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        gravity = Gravity.START
        typeface = fontFiraSansMedium3(context)
    }
    val price = TextView(context).apply {
        id = R.id.tv4
        setTextColor(PRICE_COLOR)
        setSingleLine()
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        typeface = fontFiraSansBold2(context)
        setPadding(13f.dp, 7f.dp, 13f.dp, 7f.dp)
        setBackgroundCompat(priceBg())
    }
    val favorite = ImageButton(context).apply {
        id = R.id.btn1
        scaleType = ImageView.ScaleType.FIT_XY
        setPadding(3f.dp, 3f.dp, 3f.dp, 3f.dp)
        setBackgroundCompat(favButtonBg())
    }
    val category = TextView(context).apply {
        id = R.id.tv5
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f)
        gravity = Gravity.CENTER
        setPadding(12f.dp, 5f.dp, 12f.dp, 5f.dp)
        typeface = fontFiraSansMedium3(context)
        // Starts white. DriversViewHolder recolors it per category, and that only works while this
        // background stays a RoundedCornersDrawable.
        setBackgroundCompat(RoundedCornersDrawable().apply {
            setColor(Color.WHITE)
        })
    }

    init {
        // RecyclerView.LayoutParams lets the list take the cell as an item: full width, with
        // height set by the content.
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Centers the card in the full-width row; the bottom margin puts space between consecutive
        // cards.
        addView(card, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            bottomMargin = 15f.dp
            gravity = Gravity.CENTER_HORIZONTAL
        })
        card.apply {
            addView(cl, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        // Every child must be added before the ConstraintSet below clones the layout, because
        // clone only picks up children that already exist.
        cl.apply {
            addView(carPhoto)
            addView(eta)
            addView(car)
            addView(company)
            addView(price)
            addView(favorite)
            addView(category)
        }
        // An id of 0 constrains the side to the parent
        ConstraintSet().apply {
            clone(cl)
            setWidthAndHeight(carPhoto, CAR_PHOTO_WIDTH, CAR_PHOTO_HEIGHT)
            setConstraintsToView(carPhoto, startId = 0, topId = 0, endId = 0)
            setWidthAndHeight(eta)
            setTopToBottomConstraint(eta, carPhoto)
            // Both vertical constraints of the ETA badge point at the photo's bottom edge, which
            // centers it on that edge, and it is aligned horizontally with the price.
            setConstraintsToView(eta, start = price, end = price, bottom = carPhoto)
            // A size of 0 means match-constraints: the car title stretches from the photo's start
            // plus 21 dp to the price's start minus 20 dp, so it never runs under the price.
            setWidthAndHeight(car, 0)
            setConstraintsToView(car, start = carPhoto, sMargin = 21f.dp)
            setTopToBottomConstraint(car, carPhoto, 14f.dp)
            setEndToStartConstraint(car, price, 20f.dp)
            setWidthAndHeight(company, 0)
            // Company takes the car title's width. Its parent-bottom margin is the card's only tie
            // to its bottom edge, which gives the card 14 dp of space below the text.
            setConstraintsToView(company, start = car, end = car, bottomId = 0, bMargin = 14f.dp)
            setTopToBottomConstraint(company, car, 1f.dp)
            setWidthAndHeight(price)
            // Price sits at the photo's end side and spans from the car title's top to the
            // company's bottom vertically, so it centers on the two text lines.
            setConstraintsToView(price, top = car, end = carPhoto, eMargin = 17f.dp, bottom = company)
            setWidthAndHeight(favorite, FAV_BTN_SIZE, FAV_BTN_SIZE)
            // Favorite and category lie over the photo's top-end and top-start corners.
            setConstraintsToView(favorite, top = carPhoto, tMargin = 13f.dp, end = carPhoto, eMargin = 12f.dp)
            setWidthAndHeight(category)
            setConstraintsToView(category, start = carPhoto, sMargin = 15f.dp, top = carPhoto, tMargin = 12f.dp)
            applyTo(cl)
        }
    }
}
