/*
 * Pairs a rental period with the price charged for that period.
 */
package com.quasavio.ee.shared.car_sharing.domain.model

data class RentCost(
    val length: RentLength,
    val cost: Float
)
