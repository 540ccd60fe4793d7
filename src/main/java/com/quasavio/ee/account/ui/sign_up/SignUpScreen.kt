/*
 * Renders the phone-number step of sign-up, with a back bar, a proceed button, a title, a phone
 * input, a dimmed explanation and a loading overlay shown while state.loading is true. All data
 * and actions come from the caller: country code and field state are passed in, and clicks are
 * forwarded to the callbacks. The only state the screen holds is a FocusRequester, which is shared
 * by the phone input and both bar actions. Focus is requested into the input once on entry. Before
 * navigating up or proceeding, focus is released and the keyboard hidden.
 */
package com.quasavio.ee.account.ui.sign_up

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quasavio.ee.account.components.PhoneNumberInput
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.bottombar.ForusButtonBottomBar
import com.quasavio.ee.core_ui.components.loading.LoadingOverlay
import com.quasavio.ee.core_ui.extensions.bodySmall
import com.quasavio.ee.core_ui.extensions.titleLarge
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.shared.account.presentation.sign_up.SignUpUiState
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState

/**
 * Stateless: recomposes whenever the caller supplies a new state, countryCode or phoneNumberState,
 * and owns no copy of them.
 */
@Composable
fun SignUpScreen(
    state: SignUpUiState,
    countryCode: String,
    phoneNumberState: TextFieldUiState,
    onCountryCodeClick: () -> Unit,
    onActionButtonClick: () -> Unit,
    onNavigateUp: () -> Unit,
) {
    // remember keeps one requester across recompositions; a fresh one each time would no longer
    // match the one handed to PhoneNumberInput.
    val focusRequester = remember { FocusRequester() }
    // The controller can be null when no software keyboard is available, hence the safe calls
    // below.
    val keyboardController = LocalSoftwareKeyboardController.current

    // imePadding shrinks the scaffold by the keyboard height, so the proceed bar stays visible
    // above an open keyboard.
    Scaffold(
        modifier = Modifier
            .imePadding()
            .fillMaxSize(),
        topBar = {
            ForusTopAppBar(
                showNavigationIcon = true,
                onNavigationIconClick = {
                    focusRequester.freeFocus()
                    keyboardController?.hide()

                    onNavigateUp()
                },
            )
        },
        bottomBar = {
            ForusButtonBottomBar(
                text = stringResource(com.quasavio.ee.core_ui.R.string.proceed),
                onClick = {
                    focusRequester.freeFocus()
                    keyboardController?.hide()

                    onActionButtonClick()
                },
            )
        },
        content = { innerPadding ->
            Column(
                modifier = Modifier
                    .padding(innerPadding)
                    .padding(top = 30.dp, start = 38.dp, end = 38.dp)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(com.quasavio.ee.core_ui.R.string.auth_number_title),
                    modifier = Modifier,
                    color = MaterialTheme.colors.primary,
                    style = MaterialTheme.typography.titleLarge.copy(
                        fontSize = 30.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 36.sp
                    ),
                )

                // Receives the same focusRequester that the bar actions free and the effect below
                // requests.
                PhoneNumberInput(
                    countryCode = countryCode,
                    focusRequester = focusRequester,
                    onCountryCodeClick = onCountryCodeClick,
                    numberState = phoneNumberState,
                    modifier = Modifier
                        .padding(top = 35.dp, bottom = 10.dp)
                        .padding(horizontal = 0.dp, vertical = 0.dp),
                )

                // alpha 0.5 dims the whole text, on top of the primary colour.
                Text(
                    modifier = Modifier.alpha(0.5f),
                    text = stringResource(com.quasavio.ee.core_ui.R.string.auth_number_explanation),
                    color = MaterialTheme.colors.primary,
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.Medium
                )

                // Keyed on Unit, so it runs only when this content first enters composition, not
                // on each keystroke recomposition; the requester must already be attached by then.
                LaunchedEffect(Unit) {
                    focusRequester.requestFocus()
                }
            }
        }
    )

    // Emitted after the Scaffold, so the overlay follows the screen content in whatever parent
    // hosts this composable.
    if (state.loading) {
        LoadingOverlay()
    }
}

@Composable
private fun SignUpScreenPreview() {
    ForusTheme {
    }
}
