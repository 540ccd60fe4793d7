/*
 * Contract for the route screen: state comes as a StateFlow and one-off events as a Flow, each
 * paired with a CFlow-wrapped copy in the ios-prefixed members.
 */
package com.quasavio.ee.shared.feature.location.presentation.basic_trip_route

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.CFlow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

abstract class BasicRouteViewModel : BaseViewModel() {
    abstract val stateFlow: StateFlow<BasicRouteUiState>
    abstract val iosStateFlow: CFlow<BasicRouteUiState>
    abstract val eventFlow: Flow<BasicRouteUiEvent>
    abstract val iosEventFlow: CFlow<BasicRouteUiEvent>

    abstract fun geocode(lat: Double, lng: Double)
    /**
     * The id is matched against the ids of the suggestions in the current state.
     */
    abstract fun selectSuggestion(id: Long)
}
