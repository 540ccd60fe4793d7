/*
 * Contract for the payment-methods screen model: subclasses supply a state holder of
 * PaymentMethodsUiState and a separate stream of PaymentMethodsUiEvent values.
 */
package com.quasavio.ee.shared.payment.presentation

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class PaymentMethodsViewModel : BaseViewModel() {
    abstract val stateFlow: CommonStateFlow<PaymentMethodsUiState>

    abstract val eventFlow: CommonFlow<PaymentMethodsUiEvent>

}
