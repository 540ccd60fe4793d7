/*
 * Base view model for the communication preferences screen; subclasses supply the state flow the
 * screen observes.
 */
package com.quasavio.ee.shared.account.presentation.communication_preferences

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class CommunicationPreferencesViewModel : BaseViewModel() {

	abstract val stateFlow: CommonStateFlow<CommunicationPreferencesUiState>
}
