/*
 * One-shot screen events; OnNavigateBack tells the screen to navigate back.
 */
package com.quasavio.ee.shared.payment.presentation.creditcarddetails

sealed class CreditCardDetailsUiEvent {
    data object OnNavigateBack : CreditCardDetailsUiEvent()
}
