/*
 * Holds a user's token state as display flags plus amounts, and derives fractional progress
 * towards the next whole token and an optional total value from those amounts.
 */
package com.quasavio.ee.shared.us_token.domain.model

import com.quasavio.ee.shared.core.domain.model.Currency

data class UsTokensDetails(
    val agreementId: Long?,
    val collectingEnabled: Boolean,
    val transferAllowed: Boolean,
    val marketplaceAllowed: Boolean,
    val marketplaceAgreementAccepted: Boolean,
    val showOnboarding: Boolean,
    val showRegistrationBadge: Boolean,
    val showRegistrationButton: Boolean,
    val totalAmount: Float,
    val averagePrice: Float?,
    val currency: Currency,
) {
    // Fractional part of totalAmount, i.e. progress towards the next whole token
    val nextTokenProgress: Float
        get() = (totalAmount - totalAmount.toInt()).coerceIn(0f, 1f)

    /**
     * Null whenever averagePrice is null; otherwise price times amount, e.g. 2.5 × 4.0 = 10.0.
     */
    val totalValue: Float?
        get() = averagePrice?.times(totalAmount)
}
