/*
 * Carries a token amount and a running total as a UsTokenEvent; either value may be null.
 */
package com.quasavio.ee.shared.us_token.domain.model

data class OnTokensReceived(
    val amount: Float?,
    val total: Float?
) : UsTokenEvent
