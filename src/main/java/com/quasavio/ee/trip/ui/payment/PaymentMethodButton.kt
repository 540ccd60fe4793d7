/*
 * Shows a payment method as a secondary button with a leading icon found from a string key and an
 * optional down-arrow trailing icon. The private preview, inside the app theme, renders one button
 * built from a cash model and one terminal button without the arrow.
 */
package com.quasavio.ee.trip.ui.payment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.components.button.SecondaryButton
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.util.getDrawableResId
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodType
import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel

@Composable
fun PaymentMethodButton(
    modifier: Modifier = Modifier,
    iconKey: String?,
    name: UiText,
    showArrow: Boolean = true,
    onClick: (() -> Unit)? = null
) {
    // The key is turned into a drawable id only when it is non-null, so a null key gives no
    // leading icon, and onClick, null by default, goes to SecondaryButton unchanged.
    SecondaryButton(
        modifier = modifier,
        text = name.getStringOrEmpty(),
        leadingIconId = iconKey?.getDrawableResId(),
        trailingIconId = if (showArrow) R.drawable.ic_arrow_down_10 else null,
        gap = 10.dp,
        onClick = onClick
    )
}

@Composable
private fun PaymentMethodButtonPreview() {
    // remember keeps one model instance across recompositions of the preview instead of rebuilding
    // it each time.
    val cash = remember {
        PaymentMethodUiModel(
            "1",
            "Cash".uiTextRaw(),
            null,
            "ic_cash_16",
            true,
            false,
            {},
            PaymentMethod(
                PaymentMethodType.Cash(1, "", ""),
                "Cash",
                true
            )
        )
    }
    ForusTheme {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
            PaymentMethodButton(
                iconKey = cash.iconKey,
                name = cash.name
            )
            // This variant sets showArrow to false, so no trailing icon is passed.
            PaymentMethodButton(
                iconKey = "ic_card_terminal_16",
                name = "Terminal".uiTextRaw(),
                showArrow = false
            )
        }
    }
}
