/*
 * Sealed root of onboarding screen states, each with a back-click callback that does nothing by
 * default.
 */
package com.quasavio.ee.shared.us_token.presentation.onboarding

sealed class TokenOnboardingUiState(
    open val onBackClick: () -> Unit = {},
)
