/*
 * Decision screen state offering yes and later callbacks beside the back callback.
 */
package com.quasavio.ee.shared.us_token.presentation.onboarding

data class TokenOnboardingDecisionUiState(
    override val onBackClick: () -> Unit,
    val onYesClick: () -> Unit,
    val onLaterClick: () -> Unit,
) : TokenOnboardingUiState()
