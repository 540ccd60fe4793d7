/*
 * Pairs a booking status with a count, one entry in BookingsSummary.
 */
package com.quasavio.ee.shared.car_sharing.domain.model

data class BookingGroup(
    val status: BookingStatus,
    val count: Int,
)
