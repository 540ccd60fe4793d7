/*
 * Wraps a collector of payment methods so it can accept whole payment methods states, passing on
 * just the selected item.
 */
package com.quasavio.ee.presentation.activetrip

import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel
import com.quasavio.ee.shared.payment.presentation.PaymentMethodsUiState

import kotlinx.coroutines.flow.FlowCollector

class PaymentMethodSelectionCollector(
    private val collector: FlowCollector<PaymentMethodUiModel>
) : FlowCollector<PaymentMethodsUiState> {
    override suspend fun emit(value: PaymentMethodsUiState) {
        // A state whose selectedItem is null emits nothing, so the downstream collector receives
        // only non-null selections.
        value.selectedItem?.let { collector.emit(it) }
    }
}
