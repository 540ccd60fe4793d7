/*
 * One-off events for the scheduled trips screen; currently only back navigation.
 */
package com.quasavio.ee.shared.trip.presentation.scheduled.list

sealed class ScheduledTripsUiEvent {
    data object OnNavigateBack : ScheduledTripsUiEvent()
}
