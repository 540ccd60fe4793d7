/*
 * Reacts to a payment method and credits pair. It updates the home view model's payment method,
 * notifies the fragment's view model, and refreshes the cars list only if it is expanded.
 */
package com.quasavio.ee.presentation.home

import com.quasavio.ee.shared.payment.presentation.CreditsUiModel
import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel

private class OnActivityCreatedPaymentLambda(
    private val fragment: HomeFragment,
) {
    suspend operator fun invoke(pair: Pair<PaymentMethodUiModel?, CreditsUiModel?>) {
        // A null method skips this update, and credits are not read here.
        pair.first?.let(fragment.homeViewModel::updatePaymentMethod)
        fragment.viewModel.onPaymentOptionChanged()
        if (fragment.view.carsList?.isExpanded == true) {
            fragment.view.carsList?.refresh(true)
        }
    }
}
