/*
 * Declares a sealed set of one-off form events, such as navigating back.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.create_order

sealed interface MarketplaceCreateOrderUiEvent {
    data object OnNavigateBack : MarketplaceCreateOrderUiEvent
}
