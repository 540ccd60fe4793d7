/*
 * Abstract view-model contract exposing screen state as a state flow, UI events as a flow, and
 * comment text-field state.
 */
package com.quasavio.ee.shared.trip.presentation.ride_reason

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class RideReasonViewModel : BaseViewModel() {

    /**
     * Always holds a state; it starts in loading.
     */
    abstract val stateFlow: CommonStateFlow<RideReasonUiState>

    /**
     * Emits subtypes of the sealed RideReasonUiEvent.
     */
    abstract val eventFlow: CommonFlow<RideReasonUiEvent>

    /**
     * Comment field state is kept outside RideReasonUiState.
     */
    abstract val comment: TextFieldUiState
}
