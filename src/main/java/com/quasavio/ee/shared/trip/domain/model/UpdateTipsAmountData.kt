/*
 * Bundles a trip id and tip amount for TripRepository.updateTipsAmount.
 */
package com.quasavio.ee.shared.trip.domain.model

data class UpdateTipsAmountData(
    val tripId: Long,
    val amount: Float,
    val decimals: Int
)
