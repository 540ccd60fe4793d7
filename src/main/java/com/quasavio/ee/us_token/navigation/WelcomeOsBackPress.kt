/*
 * Collects system back presses and hands them to WelcomeBackCollector, which leaves the outcome to
 * the current welcome state's onBackClick instead of navigating directly.
 */
package com.quasavio.ee.us_token.navigation

import androidx.compose.runtime.State
import com.quasavio.ee.shared.us_token.presentation.marketplace.welcome.MarketplaceWelcomeUiState
import kotlinx.coroutines.flow.Flow

private suspend fun collectWelcomeOsBackPress(
    onOsBackPressFlow: Flow<Unit>,
    stateDelegate: State<MarketplaceWelcomeUiState>
) {
    onOsBackPressFlow.collect(WelcomeBackCollector(stateDelegate = stateDelegate))
}
