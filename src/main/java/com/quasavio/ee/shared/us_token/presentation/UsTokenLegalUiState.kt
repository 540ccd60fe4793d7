/*
 * Legal screen state; token-life-terms clicks do nothing unless a callback is supplied.
 */
package com.quasavio.ee.shared.us_token.presentation

data class UsTokenLegalUiState(
    val termsUrl: String,
    val onPrivacyClick: () -> Unit,
    val onTokenLifeTermsClick: () -> Unit = {},
    val onCloseClick: () -> Unit,
)
