/*
 * Pairs an order's display strings and its click, edit and delete callbacks with the domain order.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.common

import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrder
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType

data class MarketplaceOrderUiState(
    val tokensAmount: String,
    val unitPrice: String,
    val editable: Boolean,
    val onClick: () -> Unit,
    val onEditClick: () -> Unit,
    val onDeleteClick: () -> Unit,
    val data: MarketplaceOrder,
) {
    /**
     * Read from data on each access, so id, type and ownership always match the wrapped order.
     */
    val id: Long
        get() = data.id

    val type: MarketplaceOrderType
        get() = data.type

    val isMine: Boolean
        get() = data.isMine
}
