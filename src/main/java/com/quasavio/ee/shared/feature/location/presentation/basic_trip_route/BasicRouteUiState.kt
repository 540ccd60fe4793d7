/*
 * Immutable screen snapshot that the view model replaces via copy; isValid becomes true once any
 * pickup has been resolved.
 */
package com.quasavio.ee.shared.feature.location.presentation.basic_trip_route

import com.quasavio.ee.shared.feature.location.presentation.suggestions.SuggestionUiModel

data class BasicRouteUiState(
    val geocodeLoading: Boolean = false,
    val pickup: AddressUiModel? = null,
    val suggestionsLoading: Boolean = false,
    val suggestions: List<SuggestionUiModel> = listOf(),
    val isValid: Boolean = false,
)
