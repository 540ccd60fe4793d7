/*
 * Turns a stream of payment methods states into a stream of selected methods by collecting the
 * upstream through PaymentMethodSelectionCollector.
 */
package com.quasavio.ee.presentation.activetrip

import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel
import com.quasavio.ee.shared.payment.presentation.PaymentMethodsUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Emits the selected item of each upstream payment methods state
class PaymentMethodSelectionFlow(
    private val upstream: Flow<PaymentMethodsUiState>
) : Flow<PaymentMethodUiModel> {
    override suspend fun collect(collector: FlowCollector<PaymentMethodUiModel>) {
        // Each call to collect starts its own upstream collection, and states without a selected
        // item are skipped rather than emitted.
        upstream.collect(PaymentMethodSelectionCollector(collector))
    }
}
