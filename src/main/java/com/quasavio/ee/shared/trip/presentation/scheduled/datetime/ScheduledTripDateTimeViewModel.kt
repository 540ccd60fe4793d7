/*
 * Abstract view model whose subclasses must supply the date-time picker state as a
 * CommonStateFlow.
 */
package com.quasavio.ee.shared.trip.presentation.scheduled.datetime

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class ScheduledTripDateTimeViewModel : BaseViewModel() {
    abstract val stateFlow: CommonStateFlow<ScheduledTripDateTimeUiState>
}
