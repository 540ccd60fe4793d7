/*
 * Abstract BaseViewModel for the bookings widget, whose subclasses must publish widget UI state
 * through a CommonStateFlow.
 */
package com.quasavio.ee.shared.car_sharing.presentation.home

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class CarSharingBookingsWidgetViewModel : BaseViewModel() {
    abstract val stateFlow: CommonStateFlow<CarSharingBookingsWidgetUiState>
}
