/*
 * Puts a newly selected payment method on the trip view, sets whether it shows, then refreshes the
 * fragment's tips state.
 */
package com.quasavio.ee.presentation.activetrip

import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel

class PaymentMethodSelectedCallback(
    private val fragment: TripFragment
) : suspend (PaymentMethodUiModel) -> Unit {
    override suspend fun invoke(paymentMethod: PaymentMethodUiModel) {
        fragment.tripView.paymentMethod = paymentMethod
        // The method is hidden only while the fragment's current step is Route and is shown on
        // every other step.
        fragment.tripView.paymentMethodHidden = (
            fragment.currentStep == TripFragment.Step.Route
        )
        fragment.refreshTipsState()
    }
}
