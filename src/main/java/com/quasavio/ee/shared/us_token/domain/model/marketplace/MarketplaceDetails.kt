/*
 * Summarises the marketplace state: whether orders exist, the token amount and its currency.
 */
package com.quasavio.ee.shared.us_token.domain.model.marketplace

import com.quasavio.ee.shared.core.domain.model.Currency

data class MarketplaceDetails(
    val hasOrders: Boolean,
    val tokensAmount: Float,
    val currency: Currency,
)
