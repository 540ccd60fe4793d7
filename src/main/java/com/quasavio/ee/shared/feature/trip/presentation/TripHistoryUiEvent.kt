/*
 * The only event requests navigation to the details of the given trip id.
 */
package com.quasavio.ee.shared.feature.trip.presentation

sealed class TripHistoryUiEvent {
    data class OnNavigateToDetails(val tripId: Long) : TripHistoryUiEvent()
}
