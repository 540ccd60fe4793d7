/*
 * Snapshot the welcome screen renders: the current step, action button and do-not-show-again flag,
 * plus callbacks for toggling that flag and going back.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.welcome

import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceActionButtonUiState

data class MarketplaceWelcomeUiState(
    val step: MarketplaceWelcomeStep,
    val buttonState: MarketplaceActionButtonUiState,
    val isDoNotShowAgainOn: Boolean,
    val onDoNotShowAgainToggle : () -> Unit,
    val onBackClick : () -> Unit,
)
