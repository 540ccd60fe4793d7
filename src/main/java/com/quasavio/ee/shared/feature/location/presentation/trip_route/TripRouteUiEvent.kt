/*
 * Closed set of one-off trip route events, each with a fixed name string.
 */
package com.quasavio.ee.shared.feature.location.presentation.trip_route

import com.quasavio.ee.shared.feature.location.domain.model.Waypoint

sealed class TripRouteUiEvent {
    /**
     * Subclasses are plain classes, so two OnSubmit events with equal waypoints are still unequal,
     * since equality is by reference.
     */
    abstract val name: String

    class OnSubmit(
        val waypoints: List<Waypoint>
    ) : TripRouteUiEvent() {
        override val name: String = "OnSubmit"
    }
    class OnPickupConfirmationRequest : TripRouteUiEvent() {
        override val name: String = "OnPickupConfirmationRequest"
    }
}
