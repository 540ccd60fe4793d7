/*
 * Personal data form state: one text field state each for first name, last name, birth date and
 * country, plus dataState for registration and the back callback.
 */
package com.quasavio.ee.shared.us_token.presentation.onboarding

import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState

data class TokenOnboardingDataUiState(
    val dataState: TokenRegistrationUiState,
    val firstNameState: TextFieldUiState,
    val lastNameState: TextFieldUiState,
    val dateOfBirthState: TextFieldUiState,
    val countryState: TextFieldUiState,
    override val onBackClick: () -> Unit,
) : TokenOnboardingUiState()
