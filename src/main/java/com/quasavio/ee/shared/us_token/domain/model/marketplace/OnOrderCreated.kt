/*
 * A marketplace event that carries the whole order that was created.
 */
package com.quasavio.ee.shared.us_token.domain.model.marketplace

data class OnOrderCreated(
    val order: MarketplaceOrder,
) : MarketplaceEvent
