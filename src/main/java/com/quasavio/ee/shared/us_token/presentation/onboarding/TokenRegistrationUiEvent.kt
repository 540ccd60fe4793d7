/*
 * Events the registration view model emits: successful registration, opening country selection, or
 * opening a given URL.
 */
package com.quasavio.ee.shared.us_token.presentation.onboarding

internal sealed class TokenRegistrationUiEvent {
    data object OnRegistrationSuccess : TokenRegistrationUiEvent()
    data object OnNavigateToCountries : TokenRegistrationUiEvent()
    data class OnNavigateToUrl(val url: String) : TokenRegistrationUiEvent()
}
