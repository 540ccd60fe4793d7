/*
 * Builds a header panel entirely in code: a white block holding a back button, a bold title beside
 * it, an address line below, a thin shadow strip under the block and a progress bar that starts
 * hidden. Each child is created in its property initializer. init then adds every child and
 * positions them all with one ConstraintSet, cloned from this layout and applied back to it. The
 * children are public fields, so callers can reach them directly to set text, handle clicks or
 * toggle the progress bar.
 */
package com.quasavio.ee.presentation.address

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.constraintlayout.widget.ConstraintSet.WRAP_CONTENT
import com.quasavio.ee.R
import com.quasavio.ee.mirror
import com.quasavio.ee.presentation.fontFiraSansBold
import com.quasavio.ee.presentation.fontFiraSansMedium
import com.quasavio.ee.presentation.gradientDrawable
import com.quasavio.ee.presentation.setBackgroundCompat
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.util.getDp

/**
 * Only the one-argument constructor exists, so this view can be created from code but not inflated
 * from an XML layout.
 */
@SuppressLint("ViewConstructor")
class AddressOnMapView(context: Context) : ConstraintLayout(context) {

    /**
     * The button is constrained to a 32dp square in init. The 4dp padding on each side leaves 24dp
     * for the image, which FIT_XY stretches to fill that space.
     */
    val back = ImageButton(context).apply {
        id = R.id.btn_back
        scaleType = ImageView.ScaleType.FIT_XY
        setPadding(getDp(4.0f), getDp(4.0f), getDp(4.0f), getDp(4.0f))
        setImageResource(R.drawable.ic_back_24)
        setBackgroundCompat(null)
        mirror()
    }

    val title = TextView(context).apply {
        id = R.id.tv1
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f)
        setTextColor(Colors.BRAND_PURPLE)
        gravity = Gravity.END
        setMaxLines(2)
        val p = getDp(8.0f)
        setPadding(0, p, 0, 0)
        typeface = context.fontFiraSansBold()
        setText(2131886267)
    }

    val address = TextView(context).apply {
        id = R.id.tv2
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        setTextColor(Colors.BRAND_PURPLE)
        setText(2131887621)
        typeface = context.fontFiraSansMedium()
        gravity = Gravity.START
        textAlignment = View.TEXT_ALIGNMENT_VIEW_START
    }

    val progressBar = ProgressBar(context)

    /**
     * Because it is clickable and focusable, touches that land on the header are consumed here
     * instead of passing through to whatever lies behind this view.
     */
    val backgroundView = View(context).apply {
        id = R.id.v1
        setBackgroundColor(Color.WHITE)
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * This is a top-to-bottom gradient built from a translucent black, drawn in the 3dp strip
     * directly under backgroundView.
     */
    val shadowView = View(context).apply {
        id = R.id.v2
        setBackgroundCompat(
            gradientDrawable(
                Color.argb(0x21, 0x00, 0x00, 0x00),
                0,
                0.0f,
                GradientDrawable.Orientation.TOP_BOTTOM,
            )
        )
    }

    /**
     * Children are drawn in the order they are added, so the progress bar, added last, lies above
     * all the others.
     */
    init {
        addView(shadowView)
        addView(backgroundView)
        addView(back)
        addView(title)
        addView(address)

        // The id is set before the ConstraintSet is cloned, because the set keys every constraint
        // by view id.
        progressBar.id = R.id.v3
        progressBar.progressTintList = ColorStateList.valueOf(Colors.BRAND_PURPLE)
        progressBar.indeterminateTintList = ColorStateList.valueOf(Colors.BRAND_PURPLE)
        progressBar.visibility = View.INVISIBLE
        addView(progressBar)

        // Cloning happens only after every addView, so the set starts from the current layout
        // params of all six children.
        val cs = ConstraintSet()
        cs.clone(this)
        // A size of 0 means match constraints, so the block fills the parent except for a 3dp gap
        // at the bottom that the shadow occupies.
        cs.constrainWidth(backgroundView.id, 0)
        cs.constrainHeight(backgroundView.id, 0)
        cs.connect(backgroundView.id, START, PARENT_ID, START)
        cs.connect(backgroundView.id, TOP, PARENT_ID, TOP)
        cs.connect(backgroundView.id, END, PARENT_ID, END)
        cs.connect(backgroundView.id, BOTTOM, PARENT_ID, BOTTOM, getDp(3.0f))

        // The shadow's 3dp height must equal the background's 3dp bottom margin. If they differ, a
        // gap or an overlap appears at the bottom.
        cs.constrainWidth(shadowView.id, 0)
        cs.constrainHeight(shadowView.id, getDp(3.0f))
        cs.connect(shadowView.id, START, backgroundView.id, START)
        cs.connect(shadowView.id, TOP, backgroundView.id, BOTTOM)
        cs.connect(shadowView.id, END, backgroundView.id, END)

        cs.constrainWidth(back.id, getDp(32.0f))
        cs.constrainHeight(back.id, getDp(32.0f))
        cs.connect(back.id, START, backgroundView.id, START, getDp(8.0f))
        cs.connect(back.id, TOP, backgroundView.id, TOP, getDp(8.0f))

        // The title's top and bottom are tied to the back button while its height wraps, so the
        // title is centred vertically on that button.
        cs.constrainWidth(title.id, 0)
        cs.constrainHeight(title.id, WRAP_CONTENT)
        cs.connect(title.id, TOP, back.id, TOP)
        cs.connect(title.id, START, back.id, END, getDp(30.0f))
        cs.connect(title.id, END, backgroundView.id, END, getDp(30.0f))
        cs.connect(title.id, BOTTOM, back.id, BOTTOM)

        // The address chain sets the panel's height when the parent wraps content: 8 + 32 + 32 +
        // address height + 24 dp, plus 3dp of shadow. For example, a 30dp address gives 126dp plus
        // 3dp.
        cs.constrainWidth(address.id, 0)
        cs.constrainHeight(address.id, WRAP_CONTENT)
        cs.connect(address.id, START, backgroundView.id, START, getDp(32.0f))
        cs.connect(address.id, TOP, back.id, BOTTOM, getDp(32.0f))
        cs.connect(address.id, END, backgroundView.id, END, getDp(32.0f))
        cs.connect(address.id, BOTTOM, backgroundView.id, BOTTOM, getDp(24.0f))

        // The progress bar is 30dp square, centred vertically on the address row and right-aligned
        // with the title's end, so it lies over the end of the address text.
        cs.constrainWidth(progressBar.id, getDp(30.0f))
        cs.constrainHeight(progressBar.id, getDp(30.0f))
        cs.connect(progressBar.id, TOP, address.id, TOP)
        cs.connect(progressBar.id, END, title.id, END)
        cs.connect(progressBar.id, BOTTOM, address.id, BOTTOM)

        cs.applyTo(this)
    }
}
