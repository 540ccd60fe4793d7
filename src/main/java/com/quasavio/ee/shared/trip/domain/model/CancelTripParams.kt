/*
 * Carries the reason and free-text message for a cancellation; either may be null.
 */
package com.quasavio.ee.shared.trip.domain.model

data class CancelTripParams(
    val reason: CancelReason?,
    val message: String?
)
