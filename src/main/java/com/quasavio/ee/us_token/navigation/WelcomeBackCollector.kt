/*
 * Routes system back presses to the welcome UI state's onBackClick handler.
 */
package com.quasavio.ee.us_token.navigation

import androidx.compose.runtime.State
import com.quasavio.ee.shared.us_token.presentation.marketplace.welcome.MarketplaceWelcomeUiState
import kotlinx.coroutines.flow.FlowCollector

internal class WelcomeBackCollector(
    private val stateDelegate: State<MarketplaceWelcomeUiState>
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Reads the state on each emission, so the latest handler runs.
        stateDelegate.value.onBackClick()
    }
}
