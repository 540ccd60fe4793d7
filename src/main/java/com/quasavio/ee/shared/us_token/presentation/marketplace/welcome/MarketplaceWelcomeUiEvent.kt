/*
 * One-shot navigation signals the welcome screen emits: on to order creation, or back.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.welcome

sealed interface MarketplaceWelcomeUiEvent {
    data object OnNavigateToCreateOrder : MarketplaceWelcomeUiEvent
    data object OnNavigateBack : MarketplaceWelcomeUiEvent
}
