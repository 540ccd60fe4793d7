/*
 * Immutable suggestions screen state holding the search inputs, a loading flag and result items,
 * with defaults describing an empty Drop search.
 */
package com.quasavio.ee.shared.feature.location.presentation.suggestions

import com.quasavio.ee.shared.core.domain.model.LatLng

data class SuggestionsUiState(
    val loading: Boolean = false,
    val startingAddress: LatLng? = null,
    val query: String = "",
    val waypointType: WaypointType = WaypointType.Drop,
    val items: List<SuggestionUiModel> = emptyList(),
    val id: Int = 0,
)
