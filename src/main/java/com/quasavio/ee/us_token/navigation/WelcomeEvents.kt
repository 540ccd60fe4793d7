/*
 * Collects the welcome view model's event flow through WelcomeEventCollector, turning each event
 * into a call to one of the given callbacks.
 */
package com.quasavio.ee.us_token.navigation

import com.quasavio.ee.shared.us_token.presentation.marketplace.welcome.MarketplaceWelcomeViewModel

private suspend fun collectWelcomeEvents(
    viewModel: MarketplaceWelcomeViewModel,
    onNavigateUp: () -> Unit,
    onNavigateToCreateOrder: () -> Unit
) {
    viewModel.eventFlow.collect(
        WelcomeEventCollector(
            onNavigateUp = onNavigateUp,
            onNavigateToCreateOrder = onNavigateToCreateOrder
        )
    )
}
