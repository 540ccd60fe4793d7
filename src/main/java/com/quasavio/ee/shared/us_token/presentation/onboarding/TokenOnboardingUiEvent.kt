/*
 * One-off onboarding events: open the carried URL, navigate back, or report that registration
 * succeeded.
 */
package com.quasavio.ee.shared.us_token.presentation.onboarding

sealed class TokenOnboardingUiEvent {
    data class OnNavigateToUrl(val url: String) : TokenOnboardingUiEvent()
    data object OnNavigateBack : TokenOnboardingUiEvent()
    data object OnRegistrationSuccess : TokenOnboardingUiEvent()
}
