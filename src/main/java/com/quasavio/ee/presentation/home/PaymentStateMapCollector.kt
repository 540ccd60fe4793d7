/*
 * Adapts a downstream collector of pairs into a collector of PaymentMethodsUiState. Each emitted
 * state is reduced to its selected item and credits, and that pair is passed on.
 */
package com.quasavio.ee.presentation.home

import com.quasavio.ee.shared.payment.presentation.CreditsUiModel
import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel
import com.quasavio.ee.shared.payment.presentation.PaymentMethodsUiState

import kotlinx.coroutines.flow.FlowCollector

internal class PaymentStateMapCollector(
    private val collector: FlowCollector<Pair<PaymentMethodUiModel?, CreditsUiModel?>>,
) : FlowCollector<PaymentMethodsUiState> {

    override suspend fun emit(value: PaymentMethodsUiState) {
        // Emission suspends until the downstream collector accepts the pair.
        collector.emit(Pair(value.selectedItem, value.credits))
    }
}
