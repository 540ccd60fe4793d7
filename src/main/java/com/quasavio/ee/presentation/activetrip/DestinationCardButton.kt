/*
 * Builds a white rounded card in code that shows one destination line and a price. The grey
 * address box fills the card width inside margins of 20. The price is a separate child of the
 * card's frame, placed at the end and centred vertically, so it draws over the end of the address
 * box. The address text's padding keeps the two from colliding, and that padding is mirrored by
 * layout direction.
 */
package com.quasavio.ee.presentation.activetrip

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.quasavio.ee.R
import com.quasavio.ee.isRightToLeft
import com.quasavio.ee.presentation.fontMontserratBold
import com.quasavio.ee.presentation.fontMontserratSemiBold
import com.quasavio.ee.presentation.setBackgroundCompat
import com.quasavio.ee.presentation.shapeDrawable
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.util.dp
import com.quasavio.ee.util.dpf

class DestinationCardButton(context: Context): CardView(context) {

    val address = TextView(context).apply {
        setTextColor(Color.BLACK)
        setEllipsize(TextUtils.TruncateAt.END)
        setMaxLines(1)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        typeface = context.fontMontserratSemiBold()
        compoundDrawablePadding = 8f.dp
        // setPadding and this compound-drawable setter take absolute left and right, so the branch
        // mirrors them by hand. In right-to-left the pin icon goes on the right and the 90 gap on
        // the left, which keeps the gap at the reading end, where the price overlaps.
        if (isRightToLeft()) {
            setCompoundDrawablesWithIntrinsicBounds(
                /* left = */ 0,
                /* top = */ 0,
                /* right = */ R.drawable.ic_point_end_14,
                /* bottom = */ 0
            )
            setPadding(
                90f.dp,
                8f.dp,
                11f.dp,
                8f.dp
            )
        } else {
            setCompoundDrawablesWithIntrinsicBounds(
                /* left = */ R.drawable.ic_point_end_14,
                /* top = */ 0,
                /* right = */ 0,
                /* bottom = */ 0
            )

            setPadding(
                11f.dp,
                8f.dp,
                90f.dp,
                8f.dp
            )
        }
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        setBackgroundCompat(
            shapeDrawable(
                /* color = */ Color.argb(255, 244, 244, 244),
                /* radius = */ 7f.dpf
            )
        )
    }

    val price = TextView(context).apply {
        setTextColor(Colors.BRAND_PURPLE)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        typeface = context.fontMontserratBold()
    }

    init {
        radius = 10f.dpf
        setCardBackgroundColor(Color.WHITE)
        addView(
            address,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                50f.dp
            ).apply {
                marginStart = 20f.dp
                topMargin = 12f.dp
                marginEnd = 20f.dp
                bottomMargin = 12f.dp
            }
        )
        addView(
            price,
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
            ).apply {
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
                // The price's end margin is 37 and the address box's is 20, so the price's end
                // edge lies 17 inside the grey box, within the 90 end padding the address text
                // leaves free.
                marginEnd = 37f.dp
            }
        )
    }
}
