/*
 * Composable wrapper that draws the token onboarding screen from the view model's state flow and
 * starts a side task bound to the screen's lifetime. Each new state value recomposes the screen.
 * The launched effect runs once per entry into composition and is cancelled when the content
 * leaves it.
 */
package com.quasavio.ee.presentation.activity

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenOnboardingViewModel
import com.quasavio.ee.us_token.ui.onboarding.TokenOnboardingScreen

internal class TokenOnboardingOverlayContent(
    private val viewModel: TokenOnboardingViewModel,
    private val onlyRegForm: Boolean,
    private val activity: MainActivity,
) {
    @Composable
    operator fun invoke() {
        val state by viewModel.stateFlow.collectAsState()
        // onlyRegForm is passed straight through as the flag for showing the first back button.
        TokenOnboardingScreen(
            state = state,
            showFirstBackButton = onlyRegForm,
        )
        // The Unit key keeps the effect from restarting on recomposition. The coroutine scope is
        // handed to the overlay object, so its work stops when this content is removed.
        LaunchedEffect(Unit) {
            MainActivityTokenOnboardingOverlay(viewModel, activity)(this)
        }
    }
}
