/*
 * Event carrying the chosen reason id and an optional comment.
 */
package com.quasavio.ee.shared.trip.presentation.ride_reason

data class OnReasonConfirmed(
    val reasonId: Long,
    val comment: String?,
) : RideReasonUiEvent()
