/*
 * Builds a small two-line label in code: a number above an all-caps unit string, placed around a
 * horizontal guideline at half the cell's height. Both labels start white, and the number shows an
 * en dash until a caller sets its text. Callers reach the labels through the public fields `value`
 * and `min`. `min` is placed against the parent and the guideline, and `value` is placed only
 * against `min`, so moving `min` moves both.
 */
package com.quasavio.ee.presentation.common.mapmarker

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.HORIZONTAL_GUIDELINE
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.constraintlayout.widget.ConstraintSet.WRAP_CONTENT
import androidx.constraintlayout.widget.Guideline
import com.quasavio.ee.R
import com.quasavio.ee.presentation.fontFiraSansMedium3
import com.quasavio.ee.presentation.setEndToEndConstraint
import com.quasavio.ee.presentation.setStartToStartConstraint
import com.quasavio.ee.util.UIUtils

class PickupEtaCell @JvmOverloads constructor(
    context: Context
) : ConstraintLayout(context) {
    /**
     * `min`'s top sits 5dp below this 50% line.
     */
    val guideline = Guideline(context).apply {
        id = R.id.v_guideline
    }

    val value = TextView(context).apply {
        id = R.id.tv_title
        text = "–" // en dash
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        typeface = fontFiraSansMedium3(context)
    }

    val min = TextView(context).apply {
        id = R.id.tv_subtitle
        setTextColor(Color.WHITE)
        isAllCaps = true
        setText(com.quasavio.ee.core_ui.R.string.min)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6f)
        typeface = fontFiraSansMedium3(context)
    }

    init {
        addView(guideline)
        addView(value)
        addView(min)

        ConstraintSet().apply {
            constrainWidth(guideline.id, WRAP_CONTENT)
            constrainHeight(guideline.id, WRAP_CONTENT)

            create(guideline.id, HORIZONTAL_GUIDELINE)
            setGuidelinePercent(guideline.id, 0.5f)

            constrainWidth(value.id, WRAP_CONTENT)
            constrainHeight(value.id, WRAP_CONTENT)
            // `value`'s bottom is tied to `min`'s bottom, not its top, raised by 4dp.
            connect(value.id, BOTTOM, min.id, BOTTOM, UIUtils.dp(4f))
            // These helpers link `value`'s start and end to `min`'s, so `min` decides `value`'s
            // horizontal place.
            setStartToStartConstraint(value, min.id)
            setEndToEndConstraint(value, min.id)

            constrainWidth(min.id, WRAP_CONTENT)
            constrainHeight(min.id, WRAP_CONTENT)
            // 10dp on each side of `min` sets the cell's horizontal padding.
            connect(
                min.id, START,
                PARENT_ID, START,
                UIUtils.dp(10f)
            )
            connect(min.id, TOP, guideline.id, BOTTOM, UIUtils.dp(5f))
            connect(
                min.id, END,
                PARENT_ID, END,
                UIUtils.dp(10f)
            )
        }.applyTo(this)
    }
}
