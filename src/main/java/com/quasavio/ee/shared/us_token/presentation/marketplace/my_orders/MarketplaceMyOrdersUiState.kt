/*
 * Screen state for my orders: an optional alert, balance text, an action button, order rows and
 * skeleton placeholders, plus callbacks for when an order appears and when the list is refreshed.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.my_orders

import com.quasavio.ee.shared.core.presentation.alert.AlertUiState
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceActionButtonUiState
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceOrderUiState

data class MarketplaceMyOrdersUiState(
    val alertState: AlertUiState? = null,
    val balance: String = "",
    val actionButton: MarketplaceActionButtonUiState,
    val orders: List<MarketplaceOrderUiState> = emptyList(),
    val skeletons: List<String> = emptyList(),
    val onOrderAppeared: (Long) -> Unit,
    val onListRefresh: () -> Unit
) {
    /**
     * True only when both lists are empty, so showing skeletons keeps the empty state hidden.
     */
    val hasNoOrders: Boolean
        get() = orders.isEmpty() && skeletons.isEmpty()
}
