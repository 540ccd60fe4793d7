/*
 * Contract for a geocoding view model: callers pass coordinates to geocode and observe the
 * resulting GeocodeUiState through either exposed flow.
 */
package com.quasavio.ee.shared.feature.location.presentation.geocode

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.CFlow

import kotlinx.coroutines.flow.StateFlow

abstract class GeocodeViewModel : BaseViewModel() {
    abstract val stateFlow: StateFlow<GeocodeUiState>
    abstract val iosStateFlow: CFlow<GeocodeUiState>

    abstract fun geocode(lat: Double, lng: Double)
}
