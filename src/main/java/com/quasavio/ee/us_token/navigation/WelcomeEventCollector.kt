/*
 * Maps welcome screen events to navigation callbacks as a flow collector: going back calls
 * onNavigateUp, and starting an order calls onNavigateToCreateOrder.
 */
package com.quasavio.ee.us_token.navigation

import com.quasavio.ee.shared.us_token.presentation.marketplace.welcome.MarketplaceWelcomeUiEvent
import kotlinx.coroutines.flow.FlowCollector

internal class WelcomeEventCollector(
    private val onNavigateUp: () -> Unit,
    private val onNavigateToCreateOrder: () -> Unit
) : FlowCollector<MarketplaceWelcomeUiEvent> {
    override suspend fun emit(event: MarketplaceWelcomeUiEvent) {
        // Neither event carries data, so both branches match fixed values.
        when (event) {
            MarketplaceWelcomeUiEvent.OnNavigateBack -> onNavigateUp()
            MarketplaceWelcomeUiEvent.OnNavigateToCreateOrder -> onNavigateToCreateOrder()
        }
    }
}
