/*
 * One-off screen events; the single case carries a suggestion whose details loaded.
 */
package com.quasavio.ee.shared.feature.location.presentation.suggestions

sealed class SuggestionsUiEvent {
    data class DetailsLoaded(val suggestion: SuggestionUiModel) : SuggestionsUiEvent()
}
