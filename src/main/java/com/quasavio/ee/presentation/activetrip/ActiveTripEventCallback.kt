/*
 * Forwards each active trip UI event to the fragment's handleUiEvent, for use wherever a
 * suspending event lambda is expected.
 */
package com.quasavio.ee.presentation.activetrip

import com.quasavio.ee.shared.feature.trip.presentation.ActiveTripUiEvent

class ActiveTripEventCallback(
    private val fragment: TripFragment
) : suspend (ActiveTripUiEvent) -> Unit {
    override suspend fun invoke(event: ActiveTripUiEvent) = fragment.handleUiEvent(event)
}
