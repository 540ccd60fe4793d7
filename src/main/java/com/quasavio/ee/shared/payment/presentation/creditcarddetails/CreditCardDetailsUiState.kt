/*
 * Immutable screen state; onDeleteClick stays a no-op until the card loads.
 */
package com.quasavio.ee.shared.payment.presentation.creditcarddetails

data class CreditCardDetailsUiState(
    val number: String = "",
    val expiry: String? = null,
    val isExpired: Boolean = false,
    val onDeleteClick: () -> Unit = {},
)
