/*
 * One-off signals to the add-card view: start authorization with a payment URL and an end URL, go
 * back, or move focus to the CVC or expiry field.
 */
package com.quasavio.ee.shared.payment.presentation.addcreditcard

sealed class AddCreditCardUiEvent {

    data class OnAuthorizationRequested(
        val paymentUrl: String,
        val endUrl: String,
    ) : AddCreditCardUiEvent()

    data object OnNavigateBack : AddCreditCardUiEvent()

    data object OnRequestCvcFocus : AddCreditCardUiEvent()

    data object OnRequestExpiryFocus : AddCreditCardUiEvent()
}
