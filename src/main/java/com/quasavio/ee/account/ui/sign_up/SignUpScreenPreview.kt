package com.quasavio.ee.account.ui.sign_up

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.quasavio.ee.shared.account.presentation.sign_up.SignUpUiState
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import kotlinx.coroutines.flow.MutableStateFlow

@ClientPreview
@Composable
private fun SignUpScreenPreview() {
    val uiState = remember {
        SignUpUiState(
            isLoading = false,
            isContinueButtonEnabled = true,
            onContinueButtonClick = {},
        )
    }
    // remember keeps this flow across recompositions, so text typed in an interactive preview
    // survives redraws.
    val phoneNumberUiState = remember {
        TextFieldUiState(
            value = cMutableStateFlow(MutableStateFlow("54452233")),
        )
    }

    // The sample number holds local digits only; the calling code is passed separately.
    SignUpScreen(
        uiState = uiState,
        countryCallingCode = "+372",
        phoneNumberUiState = phoneNumberUiState,
        onHelpIconClick = {},
        onArrowBackClick = {},
        onChangeCountryCallingCodeClick = {},
    )
}
