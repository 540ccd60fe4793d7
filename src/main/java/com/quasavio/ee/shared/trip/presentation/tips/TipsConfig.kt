/*
 * Carries a trip's tip settings and derives from them its currency and whether a tip was already
 * left.
 */
package com.quasavio.ee.shared.trip.presentation.tips

import com.quasavio.ee.shared.core.domain.model.Currency

data class TipsConfig(
    val tripId: Long,
    val amount: Float,
    val currencyCode: String?,
    val isAfterTrip: Boolean,
    val hasConfirmButton: Boolean,
) {
    /**
     * Falls back to Currency.none when currencyCode is null or forCodeOrNull returns null.
     */
    val currency: Currency = currencyCode?.let { Currency.forCodeOrNull(it) } ?: Currency.none
    /**
     * True only after the trip with a positive amount; for example, an amount of 0f after the trip
     * gives false.
     */
    val tipsAlreadyLeft: Boolean get() = isAfterTrip && amount > 0f
}
