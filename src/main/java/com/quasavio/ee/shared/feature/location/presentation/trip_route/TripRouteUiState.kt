/*
 * Snapshot of what a trip route screen shows: loading flags, suggestions, validity, the waypoint
 * being geocoded, and two callbacks.
 */
package com.quasavio.ee.shared.feature.location.presentation.trip_route

import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.feature.location.presentation.suggestions.SuggestionUiModel

data class TripRouteUiState(
    val customTitle: UiText? = null,
    val loading: Boolean = false,
    val geocodeLoading: Boolean = false,
    val suggestions: List<SuggestionUiModel> = emptyList(),
    val isValid: Boolean = false,
    val geocodingWaypoint: WaypointUiModel? = null,
    val swapWaypoints: (Long, Long) -> Unit,
    val onSuggestionSelected: (SuggestionUiModel) -> Unit
)
