/*
 * Cancellation charge details: whether a charge applies, its price and currency.
 */
package com.quasavio.ee.shared.feature.trip.domain.model

class TripCancelChargeInfo(
    val charge: Boolean,
    val price: Float,
    val currency: String,
)
