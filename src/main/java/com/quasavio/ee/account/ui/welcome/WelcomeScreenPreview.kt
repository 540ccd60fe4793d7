/*
 * Renders WelcomeScreen in the IDE preview with fixed sample state: saving enabled and not
 * loading, a name field prefilled with "Ivan", an empty email field and callbacks that do nothing.
 */
package com.quasavio.ee.account.ui.welcome

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview
import com.quasavio.ee.shared.account.presentation.welcome.WelcomeUiState
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.core.util.uiTextResource
import kotlinx.coroutines.flow.MutableStateFlow

@Preview
@Composable
private fun WelcomeScreenPreview() {
    val uiState = remember {
        WelcomeUiState(
            loading = false,
            saveButtonEnabled = true,
            onSaveClick = {},
        )
    }
    // The label and supporting text are resource keys turned into UI text by uiTextResource, and
    // the error starts as a cStateFlow over a flow holding null.
    val nameUiState = remember {
        TextFieldUiState(
            label = "name".uiTextResource(),
            text = cMutableStateFlow(MutableStateFlow("Ivan")),
            error = cStateFlow(MutableStateFlow(null)),
            supportingText = "welcome_name_input_description".uiTextResource(),
        )
    }
    // This field is built the same way as the name field, but its text starts empty so the preview
    // shows an unfilled email input.
    val emailUiState = remember {
        TextFieldUiState(
            label = "email".uiTextResource(),
            text = cMutableStateFlow(MutableStateFlow("")),
            error = cStateFlow(MutableStateFlow(null)),
            supportingText = "welcome_email_input_description".uiTextResource(),
        )
    }

    // No save handler is passed here, because saving goes through onSaveClick inside the state,
    // which is a no-op above.
    WelcomeScreen(
        state = uiState,
        nameState = nameUiState,
        emailState = emailUiState,
        onNavigateUp = {},
    )
}
