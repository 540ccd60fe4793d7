/*
 * Sets out what a concrete sync view model must expose: screen state as a CommonStateFlow, plus
 * separate email and password field states.
 */
package com.quasavio.ee.shared.car_sharing.presentation.sync

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

public abstract class CarSharingSyncViewModel : BaseViewModel() {
    abstract val stateFlow: CommonStateFlow<CarSharingSyncUiState>
    abstract val email: TextFieldUiState
    abstract val password: TextFieldUiState
}
