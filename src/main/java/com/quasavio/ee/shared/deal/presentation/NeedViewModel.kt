/*
 * Contract for a need view model: it exposes ongoing UI state through stateFlow, one-off
 * NeedUiEvent signals through eventFlow, and a cancel action that subclasses implement.
 */
package com.quasavio.ee.shared.deal.presentation

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class NeedViewModel : BaseViewModel() {

    abstract val stateFlow: CommonStateFlow<NeedUiState>

    abstract val eventFlow: CommonFlow<NeedUiEvent>

    abstract fun cancel()
}
