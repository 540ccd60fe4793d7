/*
 * Renders the PIN entry step of sign-in: a title containing the phone number, a four-digit PIN
 * field and a resend text, inside a scaffold with a back button. The PIN text lives in the
 * observable holder pinCodeState.text. The screen reads it as Compose state and writes each edit
 * straight back, so whoever owns that holder sees input without a separate callback. Focus goes to
 * the PIN field on first composition. When state.loading becomes true, the field releases focus,
 * the keyboard hides and a loading overlay is drawn over the scaffold.
 */
package com.quasavio.ee.account.ui.sign_in

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.imePadding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.components.loading.LoadingOverlay
import com.quasavio.ee.core_ui.components.textfield.PinCodeView
import com.quasavio.ee.core_ui.extensions.titleMedium
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.util.asAnnotatedString
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.account.presentation.sign_in.SignInUiState
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState

/**
 * SignInScreen composable function.
 *
 * @param state The state of the SignInScreen.
 * @param pinCodeState The state of the pin code input field.
 * @param onResendPinClick The callback function to handle PIN resend.
 * @param onNavigateUp The callback function for navigation up (back button pressed).
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun SignInScreen(
    state: SignInUiState,
    pinCodeState: TextFieldUiState,
    onResendPinClick: () -> Unit,
    onNavigateUp: () -> Unit,
) {
    // Collecting as state recomposes the screen whenever pinCodeState.text changes, including the
    // writes made by onPinTextChange below.
    val pinCode by pinCodeState.text.collectAsState()
    // remember keeps one FocusRequester across recompositions; a new instance each time would no
    // longer be the one attached to the PIN field.
    val focusRequester = remember { FocusRequester() }
    // This can be null when no software keyboard controller is available, hence the safe call in
    // the loading effect.
    val hideKeyboardController = LocalSoftwareKeyboardController.current

    // imePadding shrinks the scaffold by the keyboard height so the centred column stays above the
    // keyboard.
    Scaffold(
        modifier =
            Modifier
                .imePadding()
                .fillMaxSize(),
        topBar = {
            ForusTopAppBar(showNavigationIcon = true, onNavigationIconClick = onNavigateUp)
        },
    ) { innerPadding ->
        Column(
            modifier =
                Modifier
                    .padding(innerPadding)
                    .padding(16.dp)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // The phone number is formatted into the title string and also passed to
            // asAnnotatedString together with an extra-bold SpanStyle.
            Text(
                text =
                    stringResource(id = R.string.auth_pin_title, state.phoneNumber).asAnnotatedString(
                        state.phoneNumber,
                        "",
                        "",
                        SpanStyle(fontWeight = FontWeight.ExtraBold),
                    ),
                color = primary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium,
            )
            // The field shows only what pinCodeState.text holds, because every edit is written
            // there and read back through the collected state.
            PinCodeView(
                modifier =
                    Modifier
                        .padding(top = 26.dp, bottom = 22.dp)
                        .focusRequester(focusRequester),
                pinText = pinCode,
                digitCount = 4,
                onPinTextChange = { pinCodeState.text.value = it },
            )
            // Only the alpha depends on resendEnabled (full when true, 0.5 when false); clickable
            // is attached either way, so onResendPinClick receives every tap.
            Text(
                text = state.resendText.getStringOrEmpty(),
                modifier =
                    Modifier
                        .alpha(if (state.resendEnabled) 1f else 0.5f)
                        .clickable(
                            onClick = onResendPinClick,
                        ),
                color = primary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium,
            )

            // Keying on Unit runs this once when the effect enters composition, not on every
            // recomposition.
            LaunchedEffect(Unit) {
                focusRequester.requestFocus()
            }

            // Keying on state.loading reruns this only when the flag changes, and it acts only
            // when it becomes true; nothing here restores focus when loading ends.
            LaunchedEffect(state.loading) {
                if (state.loading) {
                    focusRequester.freeFocus()
                    hideKeyboardController?.hide()
                }
            }
        }
    }

    // Emitted after the Scaffold so the overlay is drawn on top of it.
    if (state.loading) {
        LoadingOverlay()
    }
}

@Composable
@Preview(showBackground = true)
private fun SignInScreenPreview() {
    // The preview renders the theme with no screen content inside.
    ForusTheme {
    }
}
