/*
 * Renders SignUpScreen in the IDE preview with fixed sample state: a form that is not loading, an
 * enabled sign-up button, a prefilled phone number and callbacks that do nothing.
 */
package com.quasavio.ee.account.ui.sign_up

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview
import com.quasavio.ee.shared.account.presentation.sign_up.SignUpUiState
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import kotlinx.coroutines.flow.MutableStateFlow

@Preview
@Composable
private fun SignUpScreenPreview() {
    // remember keeps one state object across recompositions of the preview, so the screen is not
    // handed a fresh instance each time.
    val uiState = remember {
        SignUpUiState(
            loading = false,
            signUpButtonEnabled = true,
            onSignUpClick = {},
        )
    }
    // The phone text sits in a MutableStateFlow wrapped by cMutableStateFlow, while the country
    // code is passed to the screen separately as a plain string.
    val phoneNumberUiState = remember {
        TextFieldUiState(
            text = cMutableStateFlow(MutableStateFlow("54452233")),
        )
    }

    SignUpScreen(
        state = uiState,
        countryCode = "+372",
        phoneNumberState = phoneNumberUiState,
        onActionButtonClick = {},
        onNavigateUp = {},
        onCountryCodeClick = {},
    )
}
