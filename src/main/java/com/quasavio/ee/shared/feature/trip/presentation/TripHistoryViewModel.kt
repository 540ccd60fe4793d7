/*
 * Abstract contract for the trip list view model: a state flow of TripHistoryUiState, a flow of
 * TripHistoryUiEvent such as details navigation, and refresh().
 */
package com.quasavio.ee.shared.feature.trip.presentation

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class TripHistoryViewModel : BaseViewModel() {

    abstract val stateFlow: CommonStateFlow<TripHistoryUiState>
    abstract val eventFlow: CommonFlow<TripHistoryUiEvent>

    abstract fun refresh()
}
