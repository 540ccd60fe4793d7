/*
 * Immutable list entry pairing a reason id with its title text.
 */
package com.quasavio.ee.shared.trip.presentation.ride_reason

data class RideReasonUiModel(
    val id: Long,
    val title: String,
)
