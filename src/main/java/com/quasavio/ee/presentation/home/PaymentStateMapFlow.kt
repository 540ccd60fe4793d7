/*
 * Presents a flow of PaymentMethodsUiState as a flow of selected-method and credits pairs. Each
 * collect subscribes upstream through a PaymentStateMapCollector that wraps the caller's
 * collector.
 */
package com.quasavio.ee.presentation.home

import com.quasavio.ee.shared.payment.presentation.CreditsUiModel
import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel
import com.quasavio.ee.shared.payment.presentation.PaymentMethodsUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class PaymentStateMapFlow(
    private val flow: Flow<PaymentMethodsUiState>,
) : Flow<Pair<PaymentMethodUiModel?, CreditsUiModel?>> {

    override suspend fun collect(collector: FlowCollector<Pair<PaymentMethodUiModel?, CreditsUiModel?>>) {
        // Every upstream state yields exactly one pair, even when it repeats the previous one.
        flow.collect(PaymentStateMapCollector(collector))
    }
}
