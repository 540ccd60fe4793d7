/*
 * One-off event the payment methods screen emits to open a card's details.
 */
package com.quasavio.ee.shared.payment.presentation

sealed class PaymentMethodsUiEvent {
    data class OnNavigateToCreditCardDetails(val cardId: Long) : PaymentMethodsUiEvent()
}
