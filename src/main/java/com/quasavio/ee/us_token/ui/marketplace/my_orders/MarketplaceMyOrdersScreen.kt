/*
 * Renders the user's own marketplace orders as a pull-to-refresh list under a balance top bar,
 * driven entirely by a MarketplaceMyOrdersUiState whose callbacks carry user actions back out. The
 * list holds one fixed header item followed by the order rows and skeleton placeholders that
 * ordersList adds. An empty-state view is drawn over the list when state.hasNoOrders is set. A
 * LaunchedEffect watches the list layout and reports the last visible order key through
 * state.onOrderAppeared, and a preview builds a five-order sample state.
 */
package com.quasavio.ee.us_token.ui.marketplace.my_orders

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Scaffold
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.dialog.ForusAlertDialog
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.ZombieGrey100
import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.core.util.formatPrice
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrder
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceActionButtonUiState
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceOrderUiState
import com.quasavio.ee.shared.us_token.presentation.marketplace.my_orders.MarketplaceMyOrdersUiState
import com.quasavio.ee.us_token.ui.marketplace.components.CONTENT_TYPE_LIST_HEADER
import com.quasavio.ee.us_token.ui.marketplace.components.MarketplaceHeader
import com.quasavio.ee.us_token.ui.marketplace.components.MarketplaceTopBar
import com.quasavio.ee.us_token.ui.marketplace.components.ordersList

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapNotNull

@Composable
fun MarketplaceMyOrdersScreen(
    state: MarketplaceMyOrdersUiState,
    onNavigateBack: () -> Unit
) {
    val listState = rememberLazyListState()
    // refreshing is fixed at false, so the spinner is never held open after release; a completed
    // pull only calls state.onListRefresh.
    val refreshState = rememberPullRefreshState(
        refreshing = false,
        onRefresh = state.onListRefresh
    )

    Scaffold(
        topBar = {
            MarketplaceTopBar(
                balance = state.balance,
                backgroundColor = ZombieGrey100,
                onBackClick = onNavigateBack
            )
        }
    ) { contentPadding ->
        Box(
            modifier = Modifier.pullRefresh(refreshState),
            contentAlignment = Alignment.TopStart
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .background(ZombieGrey100)
                    .padding(contentPadding),
                state = listState
            ) {
                // The header uses a String key and its own content type, so the `as? Long` filter
                // in the effect below never reports it as an order.
                item(key = "list_header", contentType = CONTENT_TYPE_LIST_HEADER) {
                    MarketplaceHeader(
                        modifier = Modifier.padding(
                            start = 16.dp,
                            top = 14.dp,
                            end = 16.dp,
                            bottom = 0.dp
                        ),
                        title = stringResource(R.string.marketplace_my_orders_title),
                        actionButton = state.actionButton
                    )
                }
                ordersList(
                    orders = state.orders,
                    skeletons = state.skeletons,
                    useTypeAmountTitle = true
                )
            }

            PullRefreshIndicator(
                refreshing = false,
                state = refreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )

            // EmptyContent is placed after the list inside the Box, so it draws on top of it, and
            // it reuses the header's action-button click handler.
            if (state.hasNoOrders) {
                EmptyContent(state.actionButton.onClick)
            }
        }
    }

    // The dialog sits outside the Scaffold and is shown for as long as alertState is non-null.
    state.alertState?.let { ForusAlertDialog(it) }

    // Reports the key of the last visible order whenever it changes
    LaunchedEffect(listState) {
        // layoutInfo changes on every scroll frame, so distinctUntilChanged is what limits
        // emissions to actual key changes. For example, scrolling while order 3 stays last emits 3
        // only once. Non-Long keys such as the header's are dropped by mapNotNull.
        snapshotFlow { listState.layoutInfo }
            .mapNotNull { it.visibleItemsInfo.lastOrNull()?.key as? Long }
            .distinctUntilChanged()
            .collect(state.onOrderAppeared)
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewMarketplaceMyOrdersScreen() {
    // remember keeps the sample state, along with its lambdas, from being rebuilt on each
    // recomposition.
    val state = remember {
        MarketplaceMyOrdersUiState(
            alertState = null,
            balance = "10,000",
            actionButton = MarketplaceActionButtonUiState(
                title = uiTextRaw("Place an Order"),
                onClick = {}
            ),
            orders = (1L..5L).map {
                // For it = 1, the token amount is (1 + 1) * 8 = 16, shown with 0 decimals, and the
                // unit price is (10 - 1) * 0.22 = 1.98, shown with 2 decimals plus '€'. For it =
                // 5, these give 48 and 1.10.
                MarketplaceOrderUiState(
                    tokensAmount = ((it + 1) * 8f).formatPrice(0),
                    unitPrice = ((10 - it) * 0.22f).formatPrice(2) + '€',
                    editable = true,
                    onClick = {},
                    onDeleteClick = {},
                    onEditClick = {},
                    data = MarketplaceOrder(
                        id = it,
                        type = MarketplaceOrderType.SELL,
                        tokensAmount = (it + 1) * 8f,
                        unitPrice = (10 - it) * 0.22f,
                        currency = Currency.forCode("EUR"),
                        isAnyAmount = false,
                        isMine = true
                    )
                )
            },
            skeletons = listOf("skeleton_0", "skeleton_1"),
            onOrderAppeared = {},
            onListRefresh = {}
        )
    }
    // The screen is wrapped in ForusTheme so the preview picks up the app's colors and typography.
    ForusTheme {
        MarketplaceMyOrdersScreen(state = state, onNavigateBack = {})
    }
}
