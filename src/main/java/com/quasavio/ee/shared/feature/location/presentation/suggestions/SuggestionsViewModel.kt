/*
 * Abstract suggestions view model on BaseViewModel: callers set search parameters or request a
 * suggestion's details, while state arrives on a StateFlow and one-off events on a separate Flow.
 */
package com.quasavio.ee.shared.feature.location.presentation.suggestions

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.CFlow
import com.quasavio.ee.shared.feature.location.domain.model.Address
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

abstract class SuggestionsViewModel : BaseViewModel() {
    abstract fun changeSearchParams(
        startingAddress: Address?,
        query: String,
        type: WaypointType,
    )
    abstract val stateFlow: StateFlow<SuggestionsUiState>
    abstract val eventFlow: Flow<SuggestionsUiEvent>
    abstract fun loadDetails(suggestion: SuggestionUiModel)

    /**
     * These mirror the two streams above, typed as CFlow instead of Flow.
     */
    abstract val iosStateFlow: CFlow<SuggestionsUiState>
    abstract val iosEventFlow: CFlow<SuggestionsUiEvent>
}
