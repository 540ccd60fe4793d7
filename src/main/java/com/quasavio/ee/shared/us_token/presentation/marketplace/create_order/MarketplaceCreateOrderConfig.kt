/*
 * Pairs an edit-mode flag with an order id for the order form.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.create_order

data class MarketplaceCreateOrderConfig(
    val isEditMode: Boolean,
    val orderId: Long
)
