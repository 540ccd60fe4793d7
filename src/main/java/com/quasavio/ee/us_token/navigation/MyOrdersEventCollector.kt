/*
 * Turns My Orders screen events into navigation by acting as a flow collector that calls one
 * caller-supplied callback for each event.
 */
package com.quasavio.ee.us_token.navigation

import com.quasavio.ee.shared.us_token.presentation.marketplace.my_orders.MarketplaceMyOrdersUiEvent
import kotlinx.coroutines.flow.FlowCollector

internal class MyOrdersEventCollector(
    private val onNavigateToWelcome: () -> Unit,
    private val onNavigateToCreateOrder: () -> Unit,
    private val onNavigateToEditOrder: (Long) -> Unit
) : FlowCollector<MarketplaceMyOrdersUiEvent> {
    /**
     * Only the edit-order branch carries data: the event's id is passed on as the Long argument of
     * onNavigateToEditOrder.
     */
    override suspend fun emit(event: MarketplaceMyOrdersUiEvent) {
        when (event) {
            MarketplaceMyOrdersUiEvent.OnNavigateToWelcome -> onNavigateToWelcome()
            is MarketplaceMyOrdersUiEvent.OnNavigateToCreateOrder -> onNavigateToCreateOrder()
            is MarketplaceMyOrdersUiEvent.OnNavigateToEditOrder -> onNavigateToEditOrder(event.id)
        }
    }
}
