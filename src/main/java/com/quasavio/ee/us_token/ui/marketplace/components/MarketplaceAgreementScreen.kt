/*
 * Shows the marketplace agreement by passing fields of a MarketplaceAgreementUiState to the common
 * LegalScreen, so loading, title, text and both callbacks all come from that state.
 */
package com.quasavio.ee.us_token.ui.marketplace.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.legal.LegalScreen
import com.quasavio.ee.shared.us_token.presentation.marketplace.agreement.MarketplaceAgreementUiState

/**
 * Экран для отображения пользовательского соглашения.
 */
@Composable
fun MarketplaceAgreementScreen(state: MarketplaceAgreementUiState) {
    // Cancel is wired to up-navigation, so leaving the screen and declining use one handler; the
    // accept label is a fixed resource.
    LegalScreen(
        loading = state.loading,
        title = state.title,
        agreement = state.content,
        acceptText = stringResource(R.string.dialog_button_accept),
        onNavigateUp = state.onCancelClick,
        onAcceptClick = state.onAcceptClick
    )
}
