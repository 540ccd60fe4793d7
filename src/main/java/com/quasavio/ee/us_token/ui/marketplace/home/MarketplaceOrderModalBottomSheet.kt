/*
 * Renders a modal bottom sheet that describes a marketplace buy or sell order and offers a
 * contacts button. The public entry point wraps the private content composable in a
 * ForusModalBottomSheet that opens fully expanded. The content branches on the two
 * MarketplaceOrderSheetState subtypes, FixedAmount and AnyAmount, to pick the amount block, decide
 * whether a total price row appears and size the spacer above the button. The button's enabled
 * flag and click handler come straight from the state, and an optional requirement text appears
 * under the button only when the state carries one.
 */
package com.quasavio.ee.us_token.ui.marketplace.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.paddingFromBaseline
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.bottomsheet.ForusModalBottomSheet
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.extensions.bodyLarge
import com.quasavio.ee.core_ui.extensions.displayMedium
import com.quasavio.ee.core_ui.extensions.headlineMedium
import com.quasavio.ee.core_ui.extensions.titleLarge
import com.quasavio.ee.core_ui.extensions.titleMedium
import com.quasavio.ee.core_ui.extensions.titleSmall
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.ZombieGrey500
import com.quasavio.ee.core_ui.theme.ZombieGrey800
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType
import com.quasavio.ee.shared.us_token.presentation.marketplace.home.MarketplaceOrderSheetState
import com.quasavio.ee.us_token.R as UsTokenR
import com.quasavio.ee.us_token.ui.marketplace.extensions.color

/**
 * Passing skipPartiallyExpanded = true makes the sheet skip the half-open stop, so it goes
 * straight between hidden and fully expanded.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MarketplaceOrderModalBottomSheet(
    state: MarketplaceOrderSheetState,
    onDismissRequest: () -> Unit
) = ForusModalBottomSheet(
    onDismissRequest = onDismissRequest,
    sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
) {
    MarketplaceOrderSheetContent(state = state)
}

@Composable
private fun MarketplaceOrderSheetContent(state: MarketplaceOrderSheetState) {
    Column(
        modifier = Modifier.padding(
            start = 38.dp,
            top = 8.dp,
            end = 38.dp,
            bottom = 86.dp
        ),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        // The when is used as an expression, so it must cover every MarketplaceOrderType; adding
        // an enum value will not compile until it gets a title here.
        val title = stringResource(
            id = when (state.type) {
                MarketplaceOrderType.BUY -> R.string.marketplace_order_title_buy
                MarketplaceOrderType.SELL -> R.string.marketplace_order_title_sell
            }
        )
        // The title colour follows the order type through the color() extension, so BUY and SELL
        // titles can differ in colour as well as text.
        val titleColor = state.type.color()
        Text(
            text = title,
            color = titleColor,
            style = MaterialTheme.typography.titleLarge
        )

        // The fixed 110dp height keeps the first divider at the same vertical position for both
        // subtypes, and BottomEnd pins either amount block to the bottom-right corner whatever its
        // own height.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(110.dp),
            contentAlignment = Alignment.BottomEnd
        ) {
            // Only the FixedAmount and AnyAmount subtypes draw anything inside the box.
            when (state) {
                is MarketplaceOrderSheetState.FixedAmount -> {
                    TokensFixedAmountBlock(amount = state.tokensAmount)
                }
                is MarketplaceOrderSheetState.AnyAmount -> {
                    TokensAnyAmountBlock()
                }
            }
        }

        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            thickness = 1.dp,
            color = ZombieGrey500
        )

        // The unit price row is shared by both subtypes, since unitPrice is read from the common
        // state type.
        PriceRow(
            modifier = Modifier.padding(top = 16.dp),
            title = stringResource(R.string.marketplace_order_unit_price),
            value = state.unitPrice
        )

        // Only FixedAmount has a totalPrice, so AnyAmount skips this row; the spacer heights below
        // make up the space it leaves.
        if (state is MarketplaceOrderSheetState.FixedAmount) {
            PriceRow(
                modifier = Modifier.padding(top = 12.dp),
                title = stringResource(R.string.marketplace_order_total_price),
                value = state.totalPrice
            )
        }

        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            thickness = 1.dp,
            color = ZombieGrey500
        )

        // In both branches the spacer is 37dp shorter when a requirement text exists (70 minus 33,
        // 105 minus 68), which pulls the button up to make room for the 4dp gap and the text.
        // AnyAmount spacers are 35dp taller (105 versus 70) to fill the gap left by the missing
        // total row. A state of neither subtype gets no spacer at all.
        if (state is MarketplaceOrderSheetState.FixedAmount) {
            Spacer(
                Modifier.height(
                    if (state.contactsButtonRequirement != null) 33.dp else 70.dp
                )
            )
        } else if (state is MarketplaceOrderSheetState.AnyAmount) {
            Spacer(
                Modifier.height(
                    if (state.contactsButtonRequirement != null) 68.dp else 105.dp
                )
            )
        }

        // The button is always drawn and is only disabled through the state flag. Its align call
        // overrides the column's Start alignment, so the button alone is centred.
        ContactsButton(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            enabled = state.isContactsButtonEnabled,
            onClick = state.onContactsClick
        )

        // Runs only when the requirement is non-null. The UI text is resolved to a string with
        // getStringOrEmpty and shown centred under the button.
        state.contactsButtonRequirement?.also {
            Spacer(Modifier.height(4.dp))

            Text(
                text = it.getStringOrEmpty(),
                modifier = Modifier.padding(horizontal = 23.dp, vertical = 0.dp),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colors.primary
            )
        }
    }
}

@Composable
private fun TokensFixedAmountBlock(amount: String) {
    Column(
        modifier = Modifier,
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = stringResource(R.string.marketplace_order_total),
            modifier = Modifier.padding(start = 26.dp),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colors.primary
        )

        Row(
            modifier = Modifier,
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.Start
        ) {
            // Density is captured here during composition so the layout callback below can turn
            // pixels into dp.
            val density = LocalDensity.current
            // Holds the distance from the amount text's last baseline to its bottom edge. It
            // starts at 0dp, and the first layout writes the real value, which triggers a
            // recomposition that re-aligns the icon and the unit label.
            var topBaselinePadding by remember { mutableStateOf(0.dp) }

            // Bottom padding equal to the baseline gap lifts the icon's bottom onto the amount's
            // baseline. The 4dp offset then nudges it down visually without changing the row's
            // measured size.
            Icon(
                painter = painterResource(id = UsTokenR.drawable.ic_us_token_grey_24),
                contentDescription = null,
                modifier = Modifier
                    .padding(bottom = topBaselinePadding)
                    .size(24.dp)
                    .offset(y = 4.dp),
                tint = ZombieGrey800
            )

            // Example: if the amount lays out 60px tall with its last baseline at 48px, the gap is
            // 12px, converted to dp with the current density.
            Text(
                text = amount,
                style = MaterialTheme.typography.displayMedium,
                color = MaterialTheme.colors.secondary,
                onTextLayout = { tlr ->
                    topBaselinePadding = density.run { (tlr.size.height - tlr.lastBaseline).toDp() }
                }
            )

            // paddingFromBaseline places this label's baseline the same distance above the row
            // bottom as the amount's baseline, so the two texts share a baseline even though their
            // styles differ.
            Text(
                text = stringResource(R.string.marketplace_ust),
                modifier = Modifier
                    .paddingFromBaseline(bottom = topBaselinePadding)
                    .padding(start = 3.dp),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colors.primary
            )
        }
    }
}

/**
 * Icon and label are centred vertically with a 4dp gap. The top padding sits inside the 24dp size,
 * so the icon draws 22dp tall and 2dp lower.
 */
@Composable
private fun TokensAnyAmountBlock(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(id = UsTokenR.drawable.ic_us_token_grey_24),
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
                .padding(top = 2.dp),
            tint = ZombieGrey800
        )

        Text(
            text = stringResource(R.string.marketplace_order_any_amount),
            style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colors.secondary
        )
    }
}

/**
 * SpaceBetween across the full width pushes the title to the left edge and the value to the right
 * edge.
 */
@Composable
private fun PriceRow(
    modifier: Modifier = Modifier,
    title: String,
    value: String
) = Row(
    modifier = modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.SpaceBetween,
    verticalAlignment = Alignment.CenterVertically
) {
    Text(
        text = title,
        style = MaterialTheme.typography.bodyLarge,
        color = MaterialTheme.colors.primary
    )

    Text(
        text = value,
        style = MaterialTheme.typography.titleMedium,
        color = MaterialTheme.colors.primary
    )
}

/**
 * The padding is added after the caller's modifier, so the 16dp vertical margin sits outside the
 * button, between it and the spacer or requirement text.
 */
@Composable
private fun ContactsButton(
    modifier: Modifier = Modifier,
    enabled: Boolean,
    onClick: () -> Unit
) {
    ForusButton(
        onClick = onClick,
        modifier = modifier.padding(
            horizontal = 20.dp,
            vertical = 16.dp
        ),
        enabled = enabled
    ) {
        Text(stringResource(R.string.marketplace_order_contacts_button_title))
    }
}

/**
 * The preview builds a FixedAmount BUY state with a disabled button and a requirement, which shows
 * the shorter 33dp spacer and the total row.
 */
@Preview
@Composable
private fun PreviewMarketplaceOrderModalBottomSheetFixed() {
    val state = remember {
        MarketplaceOrderSheetState.FixedAmount(
            type = MarketplaceOrderType.BUY,
            isContactsButtonEnabled = false,
            contactsButtonRequirement = uiTextRaw("In order to ask for contacts you must have at least 1 Token on your balance. Earn Tokens by using the App."),
            onContactsClick = { },
            tokensAmount = "200",
            unitPrice = "0.22€",
            totalPrice = "44.00€"
        )
    }

    ForusTheme {
        MarketplaceOrderModalBottomSheet(state, {})
    }
}

/**
 * The preview builds an AnyAmount SELL state that shows the any-amount block, no total row and the
 * 68dp spacer.
 */
@Preview
@Composable
private fun PreviewMarketplaceOrderModalBottomSheetAny() {
    val state = remember {
        MarketplaceOrderSheetState.AnyAmount(
            type = MarketplaceOrderType.SELL,
            isContactsButtonEnabled = false,
            contactsButtonRequirement = uiTextRaw("In order to ask for contacts you must have at least 1 Token on your balance. Earn Tokens by using the App."),
            onContactsClick = { },
            unitPrice = "0.22€"
        )
    }

    ForusTheme {
        MarketplaceOrderModalBottomSheet(state, {})
    }
}
