/*
 * Renders SignInScreen in the Compose preview with fixed sign-in and PIN-field states and empty
 * callbacks, so the screen can be viewed without running the app.
 */
package com.quasavio.ee.account.ui.sign_in

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview

import com.quasavio.ee.shared.account.presentation.sign_in.SignInUiState
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow

import kotlinx.coroutines.flow.MutableStateFlow

@Composable
@Preview
private fun SignInScreenPreview() {
    // remember keeps the same state objects across recompositions, so the preview does not rebuild
    // them on each redraw.
    val state1 = remember {
        SignInUiState(
            "+37255550000",
            false,
            false,
            uiTextRaw("Resend in 29"),
            {}
        )
    }
    val state2 = remember {
        // The PIN field starts with the text "14", wrapped by cMutableStateFlow before being
        // passed to TextFieldUiState.
        TextFieldUiState(text = MutableStateFlow("14").cMutableStateFlow())
    }
    SignInScreen(
        state = state1,
        pinCodeState = state2,
        onNavigateUp = {},
        onResendPinClick = {}
    )
}
