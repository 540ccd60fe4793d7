/*
 * Sealed hierarchy of two events, so `when` over them can be exhaustive.
 */
package com.quasavio.ee.shared.feature.trip.presentation

sealed class TripHistoryDetailsUiEvent {
    data class OnCallDriver(val number: String) : TripHistoryDetailsUiEvent()
    data object OnNavigateBack : TripHistoryDetailsUiEvent()
}
