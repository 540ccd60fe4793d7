/*
 * A closed set of navigation events, so a when can cover every case without else; cases with no
 * data are objects, the rest carry an ID or time.
 */
package com.quasavio.ee.shared.trip.presentation.scheduled.add

sealed class CreateScheduledTripUiEvent {
    data object OnNavigateToScheduledTrips : CreateScheduledTripUiEvent()
    data class OnNavigateToCreditCardDetails(val cardId: Long) : CreateScheduledTripUiEvent()
    data class OnNavigateToDateTime(val selectedDateTimeMs: Long) : CreateScheduledTripUiEvent()
    data object OnNavigateBack : CreateScheduledTripUiEvent()
    data class OnNavigateToRideReason(val companyId: Long) : CreateScheduledTripUiEvent()
}
