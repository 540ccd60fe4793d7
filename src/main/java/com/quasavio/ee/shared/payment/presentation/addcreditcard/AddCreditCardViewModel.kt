/*
 * Contract for the add-card screen model: subclasses expose the render state and one-off events,
 * plus a separate TextFieldUiState for each of the number, expiry, CVC and holder inputs, held
 * outside stateFlow.
 */
package com.quasavio.ee.shared.payment.presentation.addcreditcard

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class AddCreditCardViewModel : BaseViewModel() {
    abstract val stateFlow: CommonStateFlow<AddCreditCardUiState>
    abstract val eventFlow: CommonFlow<AddCreditCardUiEvent>

    abstract val numberState: TextFieldUiState
    abstract val expiryState: TextFieldUiState
    abstract val cvcState: TextFieldUiState
    abstract val holderState: TextFieldUiState
}
