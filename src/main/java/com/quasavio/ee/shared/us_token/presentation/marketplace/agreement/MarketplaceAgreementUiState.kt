/*
 * Holds an agreement view's title, content, loading flag and its accept and cancel callbacks.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.agreement

data class MarketplaceAgreementUiState(
    val loading: Boolean = false,
    val title: String,
    val content: String,
    val onAcceptClick: () -> Unit,
    val onCancelClick: () -> Unit,
)
