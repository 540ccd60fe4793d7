/*
 * Renders marketplace order cards and shimmering placeholder cards, and adds both to a lazy list.
 * ordersList emits one keyed item per order UI state, followed by one item per skeleton key, so
 * real rows always sit above the placeholders. MarketplaceOrder draws a 72dp white rounded card
 * with a title and token amount on the left, a bid or ask label with the unit price on the right,
 * and edit and delete buttons shown only for editable orders. The token icon and unit label align
 * to the amount text's measured baseline. Two previews show sample orders and five skeletons.
 */
package com.quasavio.ee.us_token.ui.marketplace.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.extensions.bodySmall
import com.quasavio.ee.core_ui.extensions.titleLarge
import com.quasavio.ee.core_ui.extensions.titleMedium
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.ZombieGrey300
import com.quasavio.ee.core_ui.theme.ZombieGrey800
import com.quasavio.ee.core_ui.theme.ZombieGreyA100
import com.quasavio.ee.core_ui.util.shimmerBackground
import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrder
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType.BUY
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType.SELL
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceOrderUiState
import com.quasavio.ee.us_token.ui.marketplace.extensions.color

/**
 * Separate content types let the lazy list reuse compositions only between items of the same kind;
 * ordersList tags its items with CONTENT_TYPE_ORDER and CONTENT_TYPE_SKELETON.
 */
const val CONTENT_TYPE_LOGO_HEADER = 1
const val CONTENT_TYPE_TABS_HEADER = 2
const val CONTENT_TYPE_LIST_HEADER = 3
const val CONTENT_TYPE_ORDER = 4
const val CONTENT_TYPE_SKELETON = 5

/**
 * Compose requires item keys to be unique across the whole list, so order ids and skeleton strings
 * must not repeat or collide with each other; empty lists simply add no items.
 */
fun LazyListScope.ordersList(
    orders: List<MarketplaceOrderUiState>,
    skeletons: List<String>,
    useTypeAmountTitle: Boolean,
) {
    // Keying by the order id keeps each row's composition state attached to its order when the
    // list is reordered or updated.
    items(
        count = orders.size,
        key = { index -> orders[index].id },
        contentType = { CONTENT_TYPE_ORDER }
    ) { index ->
        MarketplaceOrder(
            modifier = Modifier.padding(start = 8.dp, top = 8.dp, end = 8.dp, bottom = 0.dp),
            order = orders[index],
            useTypeAmountTitle = useTypeAmountTitle,
        )
    }
    // Each skeleton string is both a key and a slot, so three strings produce three placeholders
    // after the last order.
    items(
        count = skeletons.size,
        key = { index -> skeletons[index] },
        contentType = { CONTENT_TYPE_SKELETON }
    ) {
        MarketplaceOrderSkeleton(
            modifier = Modifier.padding(start = 8.dp, top = 8.dp, end = 8.dp, bottom = 0.dp),
        )
    }
}

@Composable
fun MarketplaceOrder(
    modifier: Modifier = Modifier,
    order: MarketplaceOrderUiState,
    useTypeAmountTitle: Boolean,
) {
    // The clip comes before background and clickable, so the white fill and the click ripple
    // follow the 16dp corners; the padding comes after clickable, so the padded margin still
    // responds to taps.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(72.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White)
            .clickable(onClick = order.onClick)
            .padding(start = 27.dp, top = 0.dp, end = 27.dp, bottom = 0.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column {
            Text(
                text = if (useTypeAmountTitle && order.isMine) {
                    // The when has no else branch, so it covers exactly BUY and SELL; adding
                    // another order type means adding a branch here and at the bid/ask label.
                    when (order.type) {
                        BUY -> stringResource(id = R.string.marketplace_order_type_buy)
                        SELL -> stringResource(id = R.string.marketplace_order_type_sell)
                    }
                } else {
                    stringResource(id = R.string.marketplace_order_total)
                },
                modifier = Modifier.padding(start = 26.dp),
                color = MaterialTheme.colors.primary,
                style = MaterialTheme.typography.bodySmall,
            )
            Row(
                verticalAlignment = Alignment.Bottom,
            ) {
                val density = LocalDensity.current
                // Holds the distance from the amount text's last baseline to its bottom edge;
                // 5.71dp is used only until the first text layout reports the real value.
                var topBaselinePadding by remember { mutableStateOf(5.71.dp) }
                // Bottom padding equal to that distance lifts the icon's bottom edge to the
                // amount's baseline; the 4dp offset then shifts it down visually without changing
                // the row's measured size.
                Icon(
                    painter = painterResource(com.quasavio.ee.us_token.R.drawable.ic_us_token_grey_24),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(bottom = topBaselinePadding)
                        .size(24.dp)
                        .offset(y = 4.dp),
                    tint = ZombieGrey800
                )
                // The callback is remembered per density, so a new lambda is not created on each
                // recomposition; for example, a 40px-tall layout with its baseline at 32px at
                // density 2 gives (40 - 32) / 2 = 4dp, and writing that state recomposes the
                // siblings that read it.
                Text(
                    text = order.tokensAmount,
                    color = order.type.color(),
                    style = MaterialTheme.typography.titleLarge,
                    onTextLayout = remember(density) {
                        { topBaselinePadding = with(density) { (it.size.height - it.lastBaseline).toDp() } }
                    }
                )
                // paddingFromBaseline(bottom) places this label's baseline topBaselinePadding
                // above its bottom, and because the Row aligns children to the bottom, the label's
                // baseline lines up with the amount's.
                Text(
                    text = stringResource(id = R.string.marketplace_ust),
                    modifier = Modifier
                        .paddingFromBaseline(bottom = topBaselinePadding)
                        .padding(start = 5.dp),
                    color = MaterialTheme.colors.primary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // The weighted spacer takes all remaining width and pushes the price column and any
        // buttons to the card's end.
        Spacer(Modifier.weight(1f))
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                text = stringResource(id = when (order.type) {
                    BUY -> R.string.marketplace_order_bid
                    SELL -> R.string.marketplace_order_ask
                }),
                color = MaterialTheme.colors.primary,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                text = order.unitPrice,
                color = MaterialTheme.colors.primary,
                style = MaterialTheme.typography.titleMedium,
            )
        }

        // Edit and delete are separate targets with their own callbacks, distinct from the
        // card-wide onClick.
        if (order.editable) {
            IconButton(
                onClick = order.onEditClick,
                modifier = Modifier
                    .padding(start = 20.dp)
                    .size(32.dp)
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_edit_grey_24),
                    contentDescription = null,
                )
            }
            IconButton(
                onClick = order.onDeleteClick,
                modifier = Modifier
                    .padding(start = 20.dp)
                    .size(32.dp)
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_delete_grey_24),
                    contentDescription = null,
                )
            }
        }
    }
}

@Composable
fun MarketplaceOrderSkeleton(
    modifier: Modifier = Modifier
) {
    // The placeholder matches the card's 72dp height and 16dp corners, so replacing it with a real
    // order does not shift the list.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(72.dp)
            .shimmerBackground(
                colors = listOf(
                    ZombieGrey300,
                    ZombieGreyA100,
                    ZombieGrey300,
                ),
                shape = RoundedCornerShape(16.dp)
            )
    )
}

@Preview
@Composable
private fun PreviewMarketplaceOrder() {
    // remember keeps the sample list from being rebuilt on every recomposition of the preview.
    val orders = remember {
        listOf(
            MarketplaceOrderUiState(
                tokensAmount = "15",
                unitPrice = "0.45€",
                editable = false,
                onClick = {},
                onEditClick = {},
                onDeleteClick = {},
                data = MarketplaceOrder(
                    id = 1L,
                    type = BUY,
                    tokensAmount = 15f,
                    unitPrice = 0.45f,
                    currency = Currency.forCode("EUR"),
                    isAnyAmount = false,
                    isMine = false,
                )
            ),
            MarketplaceOrderUiState(
                tokensAmount = "20",
                unitPrice = "0.22€",
                editable = true,
                onClick = {},
                onEditClick = {},
                onDeleteClick = {},
                data = MarketplaceOrder(
                    id = 2L,
                    type = SELL,
                    tokensAmount = 20f,
                    unitPrice = 0.22f,
                    currency = Currency.forCode("EUR"),
                    isAnyAmount = false,
                    isMine = true,
                )
            ),
        )
    }

    ForusTheme {
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            orders.forEach { order ->
                MarketplaceOrder(
                    modifier = Modifier.padding(8.dp),
                    order = order,
                    useTypeAmountTitle = true,
                )
            }
        }
    }
}

@Preview
@Composable
private fun PreviewMarketplaceOrderSkeleton() {
    ForusTheme {
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Five placeholders stacked with the same padding show how the loading state fills the
            // list.
            repeat(5) {
                MarketplaceOrderSkeleton(
                    modifier = Modifier.padding(8.dp),
                )
            }
        }
    }
}
