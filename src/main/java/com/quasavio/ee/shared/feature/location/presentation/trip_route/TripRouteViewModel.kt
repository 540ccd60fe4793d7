/*
 * Abstract contract for a trip route view model, built on the map view model for base markers and
 * overlay items and passing its location service up to that parent. Subclasses expose screen
 * state, waypoint state and one-off events as flows, and implement geocoding.
 */
package com.quasavio.ee.shared.feature.location.presentation.trip_route

import com.quasavio.ee.shared.core.location.LocationService
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core_map.model.BaseMarker
import com.quasavio.ee.shared.core_map.model.BaseOverlayItem
import com.quasavio.ee.shared.core_map.presentation.MapViewModel

abstract class TripRouteViewModel(
    locationService: LocationService
) : MapViewModel<BaseMarker, BaseOverlayItem>(locationService) {
    abstract val stateFlow: CommonStateFlow<TripRouteUiState>
    abstract val waypointsFlow: CommonStateFlow<WaypointsUiState>
    abstract val eventFlow: CommonFlow<TripRouteUiEvent>

    /**
     * Takes no arguments, so it works on whatever state the subclass already holds.
     */
    abstract fun submitGeocode()
    abstract fun geocode(lat: Double, lng: Double)
}
