/*
 * Bundles the badge's click and close callbacks; unlike the screen states, it extends nothing.
 */
package com.quasavio.ee.shared.us_token.presentation.onboarding

data class TokenOnboardingBadgeUiState(
    val onClick: () -> Unit,
    val onCloseClick: () -> Unit,
)
