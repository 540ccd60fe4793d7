/*
 * Shared view-model contract: screen state as an always-current state flow and one-shot events as
 * a separate flow, both wrapped in common flow types.
 */
package com.quasavio.ee.shared.payment.presentation.creditcarddetails

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class CreditCardDetailsViewModel : BaseViewModel() {
    abstract val stateFlow: CommonStateFlow<CreditCardDetailsUiState>
    abstract val eventFlow: CommonFlow<CreditCardDetailsUiEvent>
}
