/*
 * Holds order rows and skeleton strings together with the callbacks; both lists default to empty,
 * but both callbacks must be supplied.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.common

data class OrdersUiState(
    val orders: List<MarketplaceOrderUiState> = emptyList(),
    val skeletons: List<String> = emptyList(),
    val onOrderDisplayed: (Long) -> Unit,
    val onRefresh: () -> Unit
)
