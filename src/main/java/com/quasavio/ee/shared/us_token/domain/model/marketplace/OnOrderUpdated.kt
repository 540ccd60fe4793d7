/*
 * Marketplace event that carries a single order after it changed.
 */
package com.quasavio.ee.shared.us_token.domain.model.marketplace

data class OnOrderUpdated(val order: MarketplaceOrder) : MarketplaceEvent
