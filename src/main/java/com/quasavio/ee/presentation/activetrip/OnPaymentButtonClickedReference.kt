/*
 * Calls the fragment's onPaymentButtonClicked whenever this no-argument function is invoked.
 */
package com.quasavio.ee.presentation.activetrip

class OnPaymentButtonClickedReference(private val fragment: TripFragment) : () -> Unit {
    override fun invoke() = fragment.onPaymentButtonClicked()
}
