/*
 * Contract for the welcome screen's logic: implementations expose a state flow of
 * MarketplaceWelcomeUiState to render and a separate flow of MarketplaceWelcomeUiEvent navigation
 * signals to act on.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.welcome

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class MarketplaceWelcomeViewModel : BaseViewModel() {
    abstract val stateFlow: CommonStateFlow<MarketplaceWelcomeUiState>
    abstract val eventFlow: CommonFlow<MarketplaceWelcomeUiEvent>
}
