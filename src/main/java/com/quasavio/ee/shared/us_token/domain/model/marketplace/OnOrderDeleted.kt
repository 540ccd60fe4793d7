/*
 * A marketplace event that carries only the id of the deleted order.
 */
package com.quasavio.ee.shared.us_token.domain.model.marketplace

data class OnOrderDeleted(
    val orderId: Long,
) : MarketplaceEvent
