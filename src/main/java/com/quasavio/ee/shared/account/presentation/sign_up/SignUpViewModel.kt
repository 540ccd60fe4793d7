/*
 * Abstract contract for a sign-up screen: phone number and country code are held as two separate
 * TextFieldUiState fields, while stateFlow exposes SignUpUiState and eventFlow emits SignUpUiEvent
 * values.
 */
package com.quasavio.ee.shared.account.presentation.sign_up

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class SignUpViewModel : BaseViewModel() {

    abstract val phoneNumberState: TextFieldUiState

    abstract val countryCodeState: TextFieldUiState

    abstract val stateFlow: CommonStateFlow<SignUpUiState>

    abstract val eventFlow: CommonFlow<SignUpUiEvent>
}
