/*
 * Defines the marketplace home screen's events: four data objects carry nothing, while three data
 * classes carry an order id, a cid or a phone number.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.home

/**
 * Being sealed, a when expression over these events needs all seven cases or an else branch.
 */
sealed interface MarketplaceHomeUiEvent {
    data object OnNavigateToWelcome : MarketplaceHomeUiEvent
    data object OnNavigateToCreateOrder : MarketplaceHomeUiEvent
    data object OnNavigateToMyOrders : MarketplaceHomeUiEvent
    data object OnNavigateToChats : MarketplaceHomeUiEvent

    data class OnNavigateToEditOrder(
        val orderId: Long
    ) : MarketplaceHomeUiEvent

    data class OnNavigateToChat(
        val cid: String
    ) : MarketplaceHomeUiEvent

    data class OnNavigateToSmsComposer(
        val phoneNumber: String
    ) : MarketplaceHomeUiEvent
}
