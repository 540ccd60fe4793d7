/*
 * Chooses which onboarding page to draw from the concrete type of the current
 * TokenOnboardingUiState. Each page's callbacks are wired to lambdas carried on that state, so
 * navigation is decided by whoever builds the state, not here. Two steps reuse whole screens: the
 * countries picker and the registration form. Each of them receives the state's back handler as
 * its up action. Previews render the first two steps with no-op callbacks.
 */
package com.quasavio.ee.us_token.ui.onboarding

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

import com.quasavio.ee.account.ui.countries.CountriesScreen
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenOnboardingCountriesUiState
import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenOnboardingDataUiState
import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenOnboardingDecisionUiState
import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenOnboardingStep1UiState
import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenOnboardingStep2UiState
import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenOnboardingUiState

/**
 * showFirstBackButton reaches only step 1; no other page gets a back-button flag from here.
 */
@Composable
fun TokenOnboardingScreen(
    state: TokenOnboardingUiState,
    showFirstBackButton: Boolean,
) {
    // Branches are checked in order by type. A state whose type matches none of them reaches else
    // and draws nothing.
    when (state) {
        is TokenOnboardingStep1UiState -> TokenOnboardingStep1(
            showBackButton = showFirstBackButton,
            onNextClick = state.onNextClick,
            onBackClick = state.onBackClick,
        )

        is TokenOnboardingStep2UiState -> TokenOnboardingStep2(
            onNextClick = state.onNextClick,
            onBackClick = state.onBackClick,
        )

        is TokenOnboardingDecisionUiState -> TokenOnboardingDecisionScreen(
            onBackClick = state.onBackClick,
            onYesClick = state.onYesClick,
            onLaterClick = state.onLaterClick,
        )
        is TokenOnboardingCountriesUiState -> {
            // Shown as one step of this flow. Back goes to the state's own handler.
            CountriesScreen(
                state = state.countriesState,
                filterState = state.filterState,
                onNavigateUp = state.onBackClick,
            )
        }

        is TokenOnboardingDataUiState -> {
            // The four field states are passed separately from dataState, and up navigation again
            // uses the state's onBackClick.
            TokenOnboardingRegistrationScreen(
                state = state.dataState,
                firstNameState = state.firstNameState,
                lastNameState = state.lastNameState,
                dateOfBirthState = state.dateOfBirthState,
                countryState = state.countryState,
                onNavigateUp = state.onBackClick,
            )
        }

        else -> Unit
    }
}

/**
 * Step 1 preview with the back button shown, wrapped in ForusTheme so it renders with the app
 * theme.
 */
@Preview
@Composable
private fun TokenOnboardingScreenPreviewStepOne() {
    ForusTheme {
        TokenOnboardingStep1(
            onNextClick = {},
            showBackButton = true,
            onBackClick = {},
        )
    }
}

/**
 * Step 2 preview; unlike step 1, it takes no back-button flag.
 */
@Preview
@Composable
private fun TokenOnboardingScreenPreviewStepTwo() {
    ForusTheme {
        TokenOnboardingStep2(onNextClick = {}, onBackClick = {})
    }
}
