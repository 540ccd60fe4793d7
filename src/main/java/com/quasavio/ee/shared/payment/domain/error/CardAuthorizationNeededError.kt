/*
 * Exception carrying a payment reference, a payment URL and an end URL.
 */
package com.quasavio.ee.shared.payment.domain.error

data class CardAuthorizationNeededError(
    val paymentReference: String,
    val paymentUrl: String,
    val endUrl: String
) : Exception()
