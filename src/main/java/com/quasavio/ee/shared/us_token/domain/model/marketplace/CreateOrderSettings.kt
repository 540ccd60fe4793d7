/*
 * Holds order-creation limits; a new order is allowed if either buying or selling is.
 */
package com.quasavio.ee.shared.us_token.domain.model.marketplace

data class CreateOrderSettings(
    val maxAllowedOrders: Int,
    val buyOrderAllowed: Boolean,
    val sellOrderAllowed: Boolean
) {
    val newOrderAllowed: Boolean
        get() = buyOrderAllowed || sellOrderAllowed
}
