/*
 * Country picker screen state: pairs the countries list state with a filter text field and
 * overrides the back callback declared by TokenOnboardingUiState.
 */
package com.quasavio.ee.shared.us_token.presentation.onboarding

import com.quasavio.ee.shared.account.presentation.countries.CountriesUiState
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState

data class TokenOnboardingCountriesUiState(
    val countriesState: CountriesUiState,
    val filterState: TextFieldUiState,
    override val onBackClick: () -> Unit,
) : TokenOnboardingUiState()
