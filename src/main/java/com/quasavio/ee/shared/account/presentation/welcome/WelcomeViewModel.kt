/*
 * Defines the contract the welcome screen binds to: a state stream to render, a stream of one-shot
 * events to react to, and name and email fields whose text the screen edits. The implementation
 * reads these fields to decide whether saving is allowed.
 */
package com.quasavio.ee.shared.account.presentation.welcome

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class WelcomeViewModel : BaseViewModel() {
    abstract val stateFlow: CommonStateFlow<WelcomeUiState>
    abstract val eventFlow: CommonFlow<WelcomeUiEvent>

    abstract val nameState: TextFieldUiState
    abstract val emailState: TextFieldUiState
}
