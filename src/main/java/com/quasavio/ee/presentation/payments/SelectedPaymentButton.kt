/*
 * Shows the selected payment method as a rounded white horizontal chip with a leading icon, a
 * short title and a trailing down arrow. The child views are built once and added in a fixed order
 * in init, and update() only changes their content and visibility from a PaymentMethodUiModel.
 * After any update exactly one leading view is visible: the drawable icon when the model's icon
 * key resolves to a resource, otherwise a coloured circle holding the name's first letter. The
 * last applied model is stored, so pushing an equal model again does nothing.
 */
package com.quasavio.ee.presentation.payments

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.graphics.toArgb
import com.quasavio.ee.R
import com.quasavio.ee.core_ui.icon.ColorIcon
import com.quasavio.ee.presentation.common.drawable.CircleDrawable
import com.quasavio.ee.presentation.fontMontserratBold
import com.quasavio.ee.presentation.fontMontserratSemiBold
import com.quasavio.ee.presentation.setBackgroundCompat
import com.quasavio.ee.presentation.isGone
import com.quasavio.ee.presentation.shapeDrawable
import com.quasavio.ee.presentation.util.ResourcesUtil
import com.quasavio.ee.shared.core.util.asStringOrNull
import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel
import com.quasavio.ee.util.dp
import com.quasavio.ee.util.dpf
import java.util.Locale

class SelectedPaymentButton(context: Context) : LinearLayout(context) {
    /**
     * Kept as a field so update() can recolour the circle behind the letter without replacing the
     * view's background.
     */
    private val paymentLetterIconDrawable = CircleDrawable()
    private val paymentLetterIcon = TextView(context).also {
        it.gravity = Gravity.CENTER
        it.setTextColor(Color.WHITE)
        it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        it.setBackgroundCompat(paymentLetterIconDrawable)
        it.typeface = context.fontMontserratBold()
        it.includeFontPadding = false
        // Starts hidden and is shown only when update() finds no drawable for the model.
        it.isGone = true
    }
    private val paymentIcon = ImageView(context).also {
        it.scaleType = ImageView.ScaleType.CENTER_INSIDE
    }
    private val title = TextView(context).also {
        it.setTextColor(Color.BLACK)
        it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f)
        it.typeface = context.fontMontserratSemiBold()
    }
    private val arrowIcon = ImageView(context).also {
        it.setImageResource(R.drawable.ic_arrow_down_black_24dp)
    }

    /**
     * The last model applied, compared by equality at the start of update().
     */
    private var model: PaymentMethodUiModel? = null

    init {
        orientation = HORIZONTAL
        setGravity(Gravity.CENTER_VERTICAL)
        setBackgroundCompat(
            shapeDrawable(
                Color.WHITE,
                28f.dpf
            )
        )

        // The order of these addView calls sets the left-to-right order: icon, letter circle,
        // title, arrow.
        addView(paymentIcon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(
            paymentLetterIcon,
            LayoutParams(22f.dp, LayoutParams.MATCH_PARENT).apply {
                marginStart = 3f.dp
            }
        )
        addView(
            title,
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                marginStart = 10f.dp
                marginEnd = 10f.dp
            }
        )
        addView(
            arrowIcon,
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                marginEnd = 6f.dp
            }
        )
    }

    fun update(model: PaymentMethodUiModel) {
        // An equal model means the views already show this content, so all the work below is
        // skipped.
        if (this.model == model) return
        this.model = model

        val iconId = model.iconKey?.let { ResourcesUtil.drawableResId(it, context) }
        val name = model.name.asStringOrNull(context).orEmpty()

        // A null icon key and a key that the lookup cannot resolve both lead to the letter circle.
        paymentLetterIcon.isGone = iconId != null
        paymentIcon.isGone = iconId == null

        if (iconId == null) {
            // An empty or unresolvable name leaves the circle with no letter.
            paymentLetterIcon.text = name.take(1).uppercase(Locale.getDefault())
            // The colour comes from the model id rather than the name, so two methods whose names
            // start with the same letter can still differ.
            paymentLetterIconDrawable.setColor(ColorIcon.colorForKey(model.id).toArgb())
        } else {
            paymentIcon.setImageResource(iconId)
        }

        // Names longer than ten characters are cut. For example, "Mastercard Gold" (15 characters)
        // becomes "Mastercard...", while a name of exactly ten characters is shown whole.
        title.text = buildString {
            append(name.take(10))
            if (name.length > 10) append("...")
        }
    }
}
