/*
 * Builds a sample of TokenOnboardingRegistrationScreen from fixed state. It uses one
 * TokenRegistrationUiState and four text fields for first name, last name, date of birth and
 * country. Each field has a resource label, a mutable text flow and an error flow. Every state
 * object is created inside remember, so recomposition reuses the same flows and keeps typed text
 * instead of rebuilding them. The final empty lambda passed to the screen makes its last action a
 * no-op.
 */
package com.quasavio.ee.us_token.ui.onboarding

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenRegistrationUiState

import kotlinx.coroutines.flow.MutableStateFlow

@Suppress("Unused", "ktlint:standard:function-naming", "ktlint:standard:property-naming")
object ComposableSingletonsTokenOnboardingRegistrationScreenKt {
    internal val registrationScreenSample: @Composable () -> Unit = {
        val uiState =
            remember {
                // The arguments are positional: two booleans, a Long of zero and seven no-op
                // callbacks. Their meaning depends entirely on the constructor's parameter order,
                // so this call must change if that order changes.
                TokenRegistrationUiState(
                    false,
                    true,
                    0L,
                    {},
                    {},
                    {},
                    {},
                    {},
                    {},
                    {},
                )
            }

        val firstNameFieldUiState =
            remember {
                // Only this field starts with text ("Jane"). The other three start empty, and
                // every error flow starts as null, so no field shows an error at first.
                TextFieldUiState(
                    label = uiTextResource("form_personal_info_first_name_label"),
                    text = MutableStateFlow("Jane").cMutableStateFlow(),
                    error = MutableStateFlow(null).cStateFlow(),
                )
            }

        val lastNameFieldUiState =
            remember {
                TextFieldUiState(
                    label = uiTextResource("form_personal_info_last_name_label"),
                    text = MutableStateFlow("").cMutableStateFlow(),
                    error = MutableStateFlow(null).cStateFlow(),
                )
            }

        val dateOfBirthFieldUiState =
            remember {
                // The date text starts as an empty string, and no format or validation is applied
                // here.
                TextFieldUiState(
                    label = uiTextResource("form_personal_info_date_of_birth_label"),
                    text = MutableStateFlow("").cMutableStateFlow(),
                    error = MutableStateFlow(null).cStateFlow(),
                )
            }

        val countryFieldUiState =
            remember {
                // This field takes its label from the short country resource key, not a
                // full-length one.
                TextFieldUiState(
                    label = uiTextResource("form_address_country_label_short"),
                    text = MutableStateFlow("").cMutableStateFlow(),
                    error = MutableStateFlow(null).cStateFlow(),
                )
            }

        TokenOnboardingRegistrationScreen(
            uiState,
            firstNameFieldUiState,
            lastNameFieldUiState,
            dateOfBirthFieldUiState,
            countryFieldUiState,
            {},
        )
    }
}
