/*
 * Immutable screen state pairing optional agreement text and terms URL with click callbacks.
 */
package com.quasavio.ee.shared.us_token.presentation

data class UsTokenAgreementUiState(
    val content: String?,
    val readOnly: Boolean,
    val termsUrl: String,
    val onCollectClick: () -> Unit,
    val onCloseClick: () -> Unit,
)
