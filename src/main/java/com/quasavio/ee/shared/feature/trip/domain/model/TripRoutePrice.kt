/*
 * Pairs a route price amount with a currency string, which may be empty.
 */
package com.quasavio.ee.shared.feature.trip.domain.model

data class TripRoutePrice(
    val amount: Float,
    val currency: String,
)
