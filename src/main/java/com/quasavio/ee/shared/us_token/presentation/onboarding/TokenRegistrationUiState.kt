/*
 * Immutable snapshot of the registration screen: loading and save-button flags, the chosen birth
 * date, and a callback for each user action.
 */
package com.quasavio.ee.shared.us_token.presentation.onboarding

import com.quasavio.ee.shared.core.domain.model.Country

data class TokenRegistrationUiState(
    val loading: Boolean,
    val saveButtonEnabled: Boolean,

    val selectedDateOfBirthMs: Long,
    val onDateOfBirthSelected: (Long) -> Unit,

    val onCountryClick: () -> Unit,
    val onCountrySelected: (Country) -> Unit,

    val onTermsClick: () -> Unit,
    val onPrivacyClick: () -> Unit,

    val onRegistrationClick: () -> Unit,
    val onSaveClick: () -> Unit,
)
