/*
 * Abstract contract a sign-in screen binds to: it reads SignInUiState from stateFlow, gets the PIN
 * field's state from pinCodeState, and collects one-off SignInUiEvent values from eventFlow.
 */
package com.quasavio.ee.shared.account.presentation.sign_in

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class SignInViewModel : BaseViewModel() {

    abstract val pinCodeState: TextFieldUiState

    abstract val stateFlow: CommonStateFlow<SignInUiState>

    abstract val eventFlow: CommonFlow<SignInUiEvent>
}
