/*
 * Describes one buy or sell order: its amount, unit price, currency and flags; `isUpdated`
 * defaults to false, so callers can leave it out.
 */
package com.quasavio.ee.shared.us_token.domain.model.marketplace

import com.quasavio.ee.shared.core.domain.model.Currency

data class MarketplaceOrder(
    val id: Long,
    val type: MarketplaceOrderType,
    val tokensAmount: Float,
    val unitPrice: Float,
    val currency: Currency,
    val isAnyAmount: Boolean,
    val isMine: Boolean,
    val isUpdated: Boolean = false,
)
