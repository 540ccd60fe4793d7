/*
 * One-off route screen events; OnSubmit carries the waypoints in order, pickup first and then the
 * destination.
 */
package com.quasavio.ee.shared.feature.location.presentation.basic_trip_route

import com.quasavio.ee.shared.feature.location.domain.model.Address

sealed class BasicRouteUiEvent {
    object OnDestinationClicked : BasicRouteUiEvent()
    class OnSubmit(val waypoints: List<Address>) : BasicRouteUiEvent()
}
