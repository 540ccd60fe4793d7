/*
 * Exposes a current-state stream alongside a separate stream of events.
 */
package com.quasavio.ee.shared.trip.presentation.scheduled.add

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class CreateScheduledTripViewModel : BaseViewModel() {
    abstract val stateFlow: CommonStateFlow<CreateScheduledTripUiState>
    /**
     * These events travel apart from the state held in stateFlow.
     */
    abstract val eventFlow: CommonFlow<CreateScheduledTripUiEvent>
}
