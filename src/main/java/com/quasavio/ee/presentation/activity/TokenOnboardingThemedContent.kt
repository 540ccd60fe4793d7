/*
 * Composable entry point that wraps the token onboarding overlay in the app theme. It forwards its
 * three constructor values unchanged.
 */
package com.quasavio.ee.presentation.activity

import androidx.compose.runtime.Composable

import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenOnboardingViewModel

internal class TokenOnboardingThemedContent(
    private val viewModel: TokenOnboardingViewModel,
    private val onlyRegForm: Boolean,
    private val activity: MainActivity,
) {
    @Composable
    operator fun invoke() {
        ForusTheme {
            // A new overlay object is built on each recomposition of this lambda and invoked at
            // once. It holds no state of its own; the state lives in the view model.
            TokenOnboardingOverlayContent(
                viewModel = viewModel,
                onlyRegForm = onlyRegForm,
                activity = activity,
            )()
        }
    }
}
