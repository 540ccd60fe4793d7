/*
 * Forwards each active trip UI state to the fragment's handleUiState, for use wherever a
 * suspending state lambda is expected.
 */
package com.quasavio.ee.presentation.activetrip

import com.quasavio.ee.shared.feature.trip.presentation.ActiveTripUiState

class ActiveTripStateCallback(
    private val fragment: TripFragment
) : suspend (ActiveTripUiState) -> Unit {
    override suspend fun invoke(state: ActiveTripUiState) = fragment.handleUiState(state)
}
