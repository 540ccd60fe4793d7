/*
 * Abstract contract for the registration view model, which exposes screen state and navigation
 * events as flows, plus its own text-field state for each of the four form inputs.
 */
package com.quasavio.ee.shared.us_token.presentation.onboarding

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

internal abstract class TokenRegistrationViewModel : BaseViewModel() {

    abstract val stateFlow: CommonStateFlow<TokenRegistrationUiState>
    abstract val eventFlow: CommonFlow<TokenRegistrationUiEvent>

    /**
     * These field states are separate properties, not part of TokenRegistrationUiState.
     */
    abstract val firstNameState: TextFieldUiState
    abstract val lastNameState: TextFieldUiState
    abstract val dateOfBirthState: TextFieldUiState
    abstract val countryState: TextFieldUiState
}
