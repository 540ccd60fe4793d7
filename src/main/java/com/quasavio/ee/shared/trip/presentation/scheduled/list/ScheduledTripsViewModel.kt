/*
 * Shared contract for the scheduled trips screen. Lasting screen state comes through stateFlow,
 * while one-off events such as navigating back arrive separately through eventFlow.
 */
package com.quasavio.ee.shared.trip.presentation.scheduled.list

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class ScheduledTripsViewModel : BaseViewModel() {
    abstract val stateFlow: CommonStateFlow<ScheduledTripsUiState>
    abstract val eventFlow: CommonFlow<ScheduledTripsUiEvent>
}
