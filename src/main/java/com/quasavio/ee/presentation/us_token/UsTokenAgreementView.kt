/*
 * Builds a full-screen agreement sheet entirely in code: a header row with a back icon and title,
 * a card holding scrollable agreement text, a checkbox row, a collect button and an underlined
 * terms link. init creates every child first, then setupViews styles them and attaches them under
 * one vertical container, and then setupConstraints gives each its layout params. The view sets no
 * click listeners and no agreement text itself, and every child is a public val so callers can
 * fill in text, read the checkbox and attach handlers.
 */
package com.quasavio.ee.presentation.us_token

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView

import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.quasavio.ee.R
import com.quasavio.ee.mirror
import com.quasavio.ee.presentation.fontFiraSansBold2
import com.quasavio.ee.presentation.fontFiraSansMedium2
import com.quasavio.ee.presentation.setBackgroundCompat
import com.quasavio.ee.presentation.shapeDrawable
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.ui.util.Util
import com.quasavio.ee.util.dp
import com.quasavio.ee.util.dpf

class UsTokenAgreementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val container: LinearLayout
    val header: LinearLayout
    val ivClose: ImageView
    val titleSeparator: View
    val tvTitle: TextView
    val agreementCard: CardView
    val agreementNsv: NestedScrollView
    val tvAgreement: TextView
    val llAgree: LinearLayout
    val cbContainer: FrameLayout
    val cbAgree: CheckBox
    val tvAgreeTitle: TextView
    val collectSpacer: View
    val btnCollect: Button
    val btnTerms: TextView

    init {
        container = LinearLayout(context)
        header = LinearLayout(context)
        ivClose = ImageView(context)
        titleSeparator = View(context)
        tvTitle = TextView(context)
        agreementCard = CardView(context)
        agreementNsv = NestedScrollView(context)
        tvAgreement = TextView(context)
        llAgree = LinearLayout(context)
        cbContainer = FrameLayout(context)
        cbAgree = CheckBox(context)
        tvAgreeTitle = TextView(context)
        collectSpacer = View(context)
        btnCollect = Button(context)
        btnTerms = TextView(context)

        // Both setup calls must come after every val is assigned, because they dereference the
        // children and would fail on any that is still unset.
        setupViews()
        setupConstraints()
    }

    private fun setupViews() {
        header.orientation = LinearLayout.HORIZONTAL
        header.gravity = Gravity.CENTER_VERTICAL

        ivClose.setPadding(8f.dp, 8f.dp, 8f.dp, 8f.dp)
        ivClose.setImageResource(R.drawable.ic_back_24)
        // The background fills the whole 40dp view set in setupConstraints, so it also covers the
        // 8dp padding around the icon.
        ivClose.background = Util.getAdaptiveCircleRippleDrawable(-4013374)
        ivClose.mirror()

        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f)
        tvTitle.setTextColor(Colors.BRAND_PURPLE)
        tvTitle.typeface = context.fontFiraSansBold2()
        tvTitle.setText(com.quasavio.ee.core_ui.R.string.tokens_agreement_sheet_title)

        container.orientation = LinearLayout.VERTICAL

        agreementCard.setCardBackgroundColor(Color.argb(255, 250, 250, 250))
        agreementCard.radius = 7f.dp.toFloat()
        agreementCard.cardElevation = 0f
        tvAgreement.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        tvAgreement.setTextColor(Colors.BRAND_PURPLE)

        llAgree.orientation = LinearLayout.HORIZONTAL

        // The 1dp padding leaves a 1dp ring of the drawable set below visible around the checkbox.
        cbContainer.setPadding(1f.dp, 1f.dp, 1f.dp, 1f.dp)
        cbContainer.setBackgroundCompat(shapeDrawable(Colors.BRAND_PURPLE, 6f.dpf))
        cbAgree.setButtonDrawable(R.drawable.ic_checkbox_selector)
        tvAgreeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        tvAgreeTitle.setTextColor(Colors.BRAND_PURPLE)
        tvAgreeTitle.typeface = context.fontFiraSansMedium2()
        tvAgreeTitle.setText(R.string.tokens_agreement_sheet_agree_title)

        // With GONE the spacer takes no room despite its 32dp height from setupConstraints, and
        // making it VISIBLE inserts a 32dp gap above the collect button.
        collectSpacer.visibility = View.GONE

        btnCollect.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        btnCollect.setTextColor(Color.WHITE)
        btnCollect.typeface = context.fontFiraSansBold2()
        btnCollect.setText(com.quasavio.ee.core_ui.R.string.tokens_agreement_sheet_button_title)
        btnCollect.isAllCaps = false
        btnCollect.gravity = Gravity.CENTER
        btnCollect.setPadding(4f.dp, 23f.dp, 4f.dp, 21f.dp)
        btnCollect.background = MaterialShapeDrawable(
            ShapeAppearanceModel().withCornerSize(10f.dp.toFloat())
        ).apply {
            // Both rows require state_enabled and map to the same color, so pressed and released
            // look alike, while a disabled button matches neither row.
            setFillColor(
                ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed),
                        intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_pressed)
                    ),
                    intArrayOf(Colors.BRAND_PURPLE, Colors.BRAND_PURPLE)
                )
            )
        }

        btnTerms.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        btnTerms.setTextColor(Colors.BRAND_PURPLE)
        btnTerms.typeface = context.fontFiraSansMedium2()
        btnTerms.setText(com.quasavio.ee.core_ui.R.string.tokens_agreement_sheet_terms_button_title)
        btnTerms.gravity = Gravity.CENTER
        // OR-ing the flag keeps whatever paint flags the TextView already has and only adds the
        // underline.
        btnTerms.paintFlags = btnTerms.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // The resulting tree is container holding header, card, checkbox row, spacer, button and
        // terms link, with the card wrapping the NestedScrollView that wraps the agreement text.
        addView(container)
        container.addView(header)
        header.addView(ivClose)
        header.addView(titleSeparator)
        header.addView(tvTitle)
        container.addView(agreementCard)
        agreementCard.addView(agreementNsv)
        agreementNsv.addView(tvAgreement)
        container.addView(llAgree)
        llAgree.addView(cbContainer)
        cbContainer.addView(cbAgree)
        llAgree.addView(tvAgreeTitle)
        container.addView(collectSpacer)
        container.addView(btnCollect)
        container.addView(btnTerms)
    }

    private fun setupConstraints() {
        // Inside this FrameLayout subclass the bare LayoutParams name resolves to
        // FrameLayout.LayoutParams, which matches the parent here and for cbAgree inside
        // cbContainer.
        container.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        header.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 90f.dp)
        ivClose.layoutParams = LinearLayout.LayoutParams(40f.dp, 40f.dp).apply {
            marginStart = 14f.dp
        }
        // Zero width with weight 1 makes this empty view absorb all spare header width, which
        // pushes tvTitle to the end while ivClose stays at the start; its height is 1 pixel.
        titleSeparator.layoutParams = LinearLayout.LayoutParams(0, 1, 1f)
        tvTitle.layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            marginEnd = 30f.dp
        }
        // Height 0 with weight 1 gives the card whatever vertical space remains after the header,
        // checkbox row, spacer, button and terms link, so on a short screen the card shrinks and
        // the agreement text scrolls inside it.
        agreementCard.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f).apply {
            marginStart = 32f.dp
            marginEnd = 32f.dp
        }
        agreementNsv.layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // NestedScrollView is a FrameLayout, so its child takes FrameLayout params, and
        // WRAP_CONTENT height lets the text grow taller than the card and scroll, with the margins
        // insetting it from the card edges.
        tvAgreement.layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            marginStart = 12f.dp
            topMargin = 18f.dp
            marginEnd = 16f.dp
            bottomMargin = 10f.dp
        }
        // WRAP_CONTENT width with START gravity keeps the checkbox row at the leading edge instead
        // of stretching it across the sheet.
        llAgree.layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.START
            marginStart = 35f.dp
            topMargin = 35f.dp
            bottomMargin = 35f.dp
        }
        cbContainer.layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        cbAgree.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        tvAgreeTitle.layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_VERTICAL
            marginStart = 12f.dp
        }
        collectSpacer.layoutParams = LinearLayout.LayoutParams(1, 32f.dp)
        btnCollect.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            marginStart = 32f.dp
            marginEnd = 32f.dp
            bottomMargin = 32f.dp
        }
        // CENTER_HORIZONTAL centers the wrap-width terms link in the vertical container, and the
        // 32dp bottom margins on the button and the link separate them from each other and from
        // the bottom edge.
        btnTerms.layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            bottomMargin = 32f.dp
        }
    }
}
