/*
 * Renders a form screen with a name field, an email field, a top bar that navigates up, and a save
 * button in the bottom bar whose enabled flag and click action come from WelcomeUiState. Field
 * text, labels and placeholders come from the two TextFieldUiState objects; the screen itself
 * keeps only two focus requesters and the keyboard controller. On first composition focus goes to
 * the name field, and whenever loading turns true focus is released, the keyboard is hidden and a
 * loading overlay is shown.
 */
package com.quasavio.ee.account.ui.welcome

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.bottombar.ForusButtonBottomBar
import com.quasavio.ee.core_ui.components.loading.LoadingOverlay
import com.quasavio.ee.core_ui.components.textfield.ForusTextField
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.shared.account.presentation.welcome.WelcomeUiState
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.uiTextRaw
import kotlinx.coroutines.flow.MutableStateFlow

@Composable
fun WelcomeScreen(
    state: WelcomeUiState,
    nameState: TextFieldUiState,
    emailState: TextFieldUiState,
    onNavigateUp: () -> Unit,
) {
    // remember keeps the same FocusRequester across recompositions, so it stays tied to the field
    // it is passed to.
    val nameFocusRequester = remember { FocusRequester() }
    val emailFocusRequester = remember { FocusRequester() }
    // Null when no software keyboard controller is available, which is why every use below is a
    // safe call.
    val keyboardController = LocalSoftwareKeyboardController.current
    // imePadding shrinks the scaffold by the on-screen keyboard's height so the bottom save button
    // stays visible; the save click releases focus from the name field and hides the keyboard
    // before calling onSaveClick.
    Scaffold(
        modifier = Modifier
            .imePadding()
            .fillMaxSize(),
        topBar = {
            ForusTopAppBar(
                onNavigationIconClick = onNavigateUp,
                title = stringResource(id = R.string.welcome_title),
            )
        },
        bottomBar = {
            ForusButtonBottomBar(
                enabled = state.saveButtonEnabled,
                text = stringResource(id = R.string.save),
                onClick = {
                    nameFocusRequester.freeFocus()
                    keyboardController?.hide()
                    state.onSaveClick()
                },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .padding(start = 38.dp, end = 38.dp, top = 8.dp)
                .fillMaxSize()
                .verticalScroll(state = rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Words capitalization suits a person's name, and ImeAction.Next shows a next key
            // rather than the Done key the email field uses.
            ForusTextField(
                state = nameState,
                focusRequester = nameFocusRequester,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Words,
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Next,
                ),
            )
            // Email keyboard type with no capitalization, since addresses are typed as is.
            ForusTextField(
                state = emailState,
                focusRequester = emailFocusRequester,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Done,
                ),
            )
            // Keyed on Unit, so this runs once when the screen enters composition and not on each
            // recomposition; as an effect it runs after the fields above are composed, so the
            // requester is already attached.
            LaunchedEffect(key1 = Unit) {
                nameFocusRequester.requestFocus()
            }
            // Restarts each time loading changes, but only the true case acts: going back to false
            // does not restore focus or reopen the keyboard.
            LaunchedEffect(key1 = state.loading) {
                if (state.loading) {
                    nameFocusRequester.freeFocus()
                    emailFocusRequester.freeFocus()
                    keyboardController?.hide()
                }
            }
        }
    }
    // Shown only while loading is true, at the same time the effect above clears focus.
    if (state.loading) {
        LoadingOverlay()
    }
}

/**
 * Previews the screen with fixed sample state: not loading, save enabled, empty text flows and
 * no-op callbacks.
 */
@Composable
private fun WelcomeScreenPreview() {
    ForusTheme {
        WelcomeScreen(
            state = WelcomeUiState(loading = false, saveButtonEnabled = true, onSaveClick = {}),
            nameState = TextFieldUiState(
                label = uiTextRaw(""),
                placeholder = uiTextRaw("Jane"), text = MutableStateFlow("").cMutableStateFlow(),
            ),
            emailState = TextFieldUiState(
                label = uiTextRaw("Enda e-maili aadress*"),
                placeholder = uiTextRaw("user@mail.example"), text = MutableStateFlow("").cMutableStateFlow(),
            ),
            onNavigateUp = {},
        )
    }
}
