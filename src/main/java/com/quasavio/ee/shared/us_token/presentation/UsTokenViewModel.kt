/*
 * Concrete subclasses must expose the current screen state as a state flow and navigation events
 * through a separate flow.
 */
package com.quasavio.ee.shared.us_token.presentation

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class UsTokenViewModel : BaseViewModel() {
    abstract val stateFlow: CommonStateFlow<UsTokenUiState>
    abstract val eventFlow: CommonFlow<UsTokenUiEvent>
}
