/*
 * Second step screen state, whose only actions are back and next.
 */
package com.quasavio.ee.shared.us_token.presentation.onboarding

data class TokenOnboardingStep2UiState(
    override val onBackClick: () -> Unit,
    val onNextClick: () -> Unit,
) : TokenOnboardingUiState()
