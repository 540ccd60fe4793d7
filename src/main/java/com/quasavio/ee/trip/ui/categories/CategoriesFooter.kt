/*
 * Draws the bottom footer of the categories screen: an optional payment-method chip pinned to the
 * right, then a 60dp row with the request button between optional minus and plus price buttons.
 * The footer keeps no state of its own. Every value and click handler comes from the caller
 * through RequestButtonUiState, PriceButtonsUiState, PaymentMethodUiModel and
 * onPaymentMethodClick, and clicks go straight to those lambdas. PriceAdjustButton draws each
 * round step button, and the preview feeds sample values through ForusTheme.
 */
package com.quasavio.ee.trip.ui.categories

import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodType
import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel
import com.quasavio.ee.shared.trip.presentation.categories.PriceButtonsUiState
import com.quasavio.ee.shared.trip.presentation.categories.RequestButtonUiState
import com.quasavio.ee.trip.R
import com.quasavio.ee.trip.ui.payment.PaymentMethodButton

@Composable
fun CategoriesFooter(
    modifier: Modifier = Modifier,
    requestButtonState: RequestButtonUiState,
    paymentMethod: PaymentMethodUiModel?,
    priceButtons: PriceButtonsUiState?,
    onPaymentMethodClick: () -> Unit,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = 24.dp,
                top = 12.dp,
                end = 24.dp,
                bottom = 20.dp,
            ),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Payment method button
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The inner Row takes all the row width with weight(1f) and arranges at End, which
            // pushes the chip to the right edge.
            paymentMethod?.let { uiModel ->
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    PaymentMethodButton(
                        iconKey = uiModel.iconKey,
                        name = uiModel.name,
                        onClick = onPaymentMethodClick,
                    )
                }
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The parameter is read again inside with safe calls because the content stays
            // composed while the exit animation runs, after priceButtons has become null. In that
            // case enabled is false and onClick is an empty lambda, so the fading button cannot
            // fire.
            AnimatedVisibility(priceButtons != null) {
                PriceAdjustButton(
                    icon = R.drawable.ic_minus_32,
                    enabled = priceButtons?.minusEnabled == true,
                    onClick = priceButtons?.onMinusClick ?: {},
                    modifier = Modifier.padding(end = 8.dp),
                )
            }
            // weight(1f) gives the request button whatever width the visible side buttons leave,
            // so it grows as they animate out. A null title becomes an empty string through
            // getStringOrEmpty.
            ForusButton(
                onClick = requestButtonState.onClick,
                loading = requestButtonState.loading,
                enabled = requestButtonState.enabled,
                text = requestButtonState.title.getStringOrEmpty(),
                modifier = Modifier.weight(1f),
            )

            AnimatedVisibility(priceButtons != null) {
                PriceAdjustButton(
                    icon = R.drawable.ic_plus_32,
                    enabled = priceButtons?.plusEnabled == true,
                    onClick = priceButtons?.onPlusClick ?: {},
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
        }
    }
}

/**
 * The button is drawn as a 52dp tinted Icon rather than a button component, so enabled only
 * changes its alpha and whether it is clickable.
 */
@Composable
private fun PriceAdjustButton(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    Icon(
        painter = painterResource(icon),
        contentDescription = null,
        modifier = modifier
            .size(52.dp)
            .shadow(
                elevation = 2.dp,
                shape = CircleShape,
                clip = false,
                ambientColor = Color.Black.copy(alpha = 0.5f),
                spotColor = Color.Black.copy(alpha = 0.5f),
            )
            .clip(CircleShape)
            .background(Color.White)
            .then(if (!enabled) Modifier.alpha(0.5f) else Modifier)
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(10.dp),
        tint = primary,
    )
}

@Preview
@Composable
private fun CategoriesFooterPreview() {
    // remember keeps one state instance across preview recompositions. The two Boolean arguments
    // are positional and the trailing lambda is the click handler.
    val buttonState = remember {
        RequestButtonUiState(
            title = "Get Standard".uiTextRaw(),
            true,
            false
        ) { }
    }
    val paymentMethod = remember{
        PaymentMethodUiModel(
            id = "1",
            name = "Cash".uiTextRaw(),
            description = null,
            iconKey = "ic_cash_16",
            selected = false,
            hasOptionMenu = false,
            onOptionMenuClick = {},
            data = PaymentMethod(
                type = PaymentMethodType.Cash(id = 1, flag = "", filter = ""),
                title = "Cash",
                selected = true
            )
        )
    }
    ForusTheme {
        CategoriesFooter(
            requestButtonState = buttonState,
            paymentMethod = paymentMethod,
            priceButtons = PriceButtonsUiState(
                plusEnabled = true,
                onMinusClick = {},
                onPlusClick = {}
            ),
            onPaymentMethodClick = {}
        )
    }
}
