/*
 * Navigation requests that the my-orders screen sends to its host.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.my_orders

sealed interface MarketplaceMyOrdersUiEvent {

    data object OnNavigateToWelcome : MarketplaceMyOrdersUiEvent
    data object OnNavigateToCreateOrder : MarketplaceMyOrdersUiEvent
    /**
     * Carries the id of the order to open for editing.
     */
    data class OnNavigateToEditOrder(val id: Long) : MarketplaceMyOrdersUiEvent
}
