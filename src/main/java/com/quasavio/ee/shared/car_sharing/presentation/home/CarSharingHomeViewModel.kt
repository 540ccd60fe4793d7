/*
 * Declares the view model contract for the car-sharing home screen: it passes the location service
 * up to MapViewModel, typed for CarMarkerItem markers and BaseOverlayItem overlays.
 */
package com.quasavio.ee.shared.car_sharing.presentation.home

import com.quasavio.ee.shared.core.location.LocationService
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core_map.model.BaseOverlayItem
import com.quasavio.ee.shared.core_map.presentation.MapViewModel
import com.quasavio.ee.shared.us_token.presentation.widget.UsTokenWidgetUiState

abstract class CarSharingHomeViewModel(locationService: LocationService) :
    MapViewModel<CarMarkerItem, BaseOverlayItem>(locationService) {

    /**
     * Subclasses supply three separate flows: the main screen state, the bookings widget state and
     * the token widget state.
     */
    abstract val stateFlow: CommonStateFlow<CarSharingHomeUiState>
    abstract val bookingsWidgetStateFlow: CommonStateFlow<CarSharingBookingsWidgetUiState>
    abstract val usTokenWidgetStateFlow: CommonStateFlow<UsTokenWidgetUiState>
}
