/*
 * Contract for the token widget's view model: subclasses publish widget state as a read-only
 * observable state flow.
 */
package com.quasavio.ee.shared.us_token.presentation.widget

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class UsTokenWidgetViewModel : BaseViewModel() {
    abstract val stateFlow: CommonStateFlow<UsTokenWidgetUiState>
}
