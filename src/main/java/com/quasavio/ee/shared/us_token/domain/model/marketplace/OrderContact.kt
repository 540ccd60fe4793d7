/*
 * Sealed base for the kinds of contact attached to an order.
 */
package com.quasavio.ee.shared.us_token.domain.model.marketplace

sealed class OrderContact
