/*
 * Snapshot for rendering the add-card screen: a loading flag, the detected card type and whether
 * saving is enabled, plus three view callbacks that have no defaults and so must be passed on
 * every construction.
 */
package com.quasavio.ee.shared.payment.presentation.addcreditcard

import com.quasavio.ee.shared.payment.domain.model.CreditCardType

data class AddCreditCardUiState(
    val loading: Boolean = false,
    val cardType: CreditCardType = CreditCardType.Unknown,
    val isSaveButtonEnabled: Boolean = false,
    val onSaveClick: () -> Unit,
    val onAuthorizationCompleted: () -> Unit,
    val onAuthorizationCancelled: () -> Unit,
)
