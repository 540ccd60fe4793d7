/*
 * Holds the amount and recipient as strings, with a confirm callback.
 */
package com.quasavio.ee.shared.us_token.presentation.transfer

data class UsTokenTransferSuccessUiState(
    val amount: String,
    val recipient: String,
    val onConfirmClick: () -> Unit,
)
