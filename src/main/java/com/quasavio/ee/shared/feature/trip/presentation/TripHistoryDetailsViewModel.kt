/*
 * Abstract contract for the trip-details view model: implementations expose a state flow holding
 * the current TripHistoryDetailsUiState, a separate flow of TripHistoryDetailsUiEvent, and
 * operations to refresh and to set the driver's favorite flag.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class TripHistoryDetailsViewModel : BaseViewModel() {
    abstract val id: Long

    abstract val stateFlow: CommonStateFlow<TripHistoryDetailsUiState>
    abstract val eventFlow: CommonFlow<TripHistoryDetailsUiEvent>

    abstract fun refreshSilent()

    abstract fun setDriverFavorite(favorite: Boolean)
}
