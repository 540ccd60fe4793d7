/*
 * Collects the My Orders view model's event flow and routes each event through
 * MyOrdersEventCollector to the given navigation callbacks.
 */
package com.quasavio.ee.us_token.navigation

import com.quasavio.ee.shared.us_token.presentation.marketplace.my_orders.MarketplaceMyOrdersViewModel

private suspend fun collectMyOrdersEvents(
    viewModel: MarketplaceMyOrdersViewModel,
    onNavigateToWelcome: () -> Unit,
    onNavigateToCreateOrder: () -> Unit,
    onNavigateToEditOrder: (Long) -> Unit
) {
    // Suspends until the flow completes or the calling coroutine is cancelled.
    viewModel.eventFlow.collect(
        MyOrdersEventCollector(
            onNavigateToWelcome = onNavigateToWelcome,
            onNavigateToCreateOrder = onNavigateToCreateOrder,
            onNavigateToEditOrder = onNavigateToEditOrder
        )
    )
}
