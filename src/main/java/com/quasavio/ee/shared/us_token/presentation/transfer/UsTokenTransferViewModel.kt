/*
 * Abstract view model contract: five form text field states plus a flow of UsTokenTransferUiState.
 */
package com.quasavio.ee.shared.us_token.presentation.transfer

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class UsTokenTransferViewModel : BaseViewModel() {
    abstract val firstName: TextFieldUiState
    abstract val lastName: TextFieldUiState
    abstract val phoneNumber: TextFieldUiState
    abstract val tokensNumber: TextFieldUiState
    abstract val pinNumber: TextFieldUiState

    /**
     * Holds the step, loading and results, while form text sits in the fields above.
     */
    abstract val stateFlow: CommonStateFlow<UsTokenTransferUiState>
}
