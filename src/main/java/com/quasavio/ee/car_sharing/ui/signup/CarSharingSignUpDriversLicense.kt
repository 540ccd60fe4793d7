/*
 * Renders the driver's licence step of car sharing sign-up as a stateless Compose screen: an
 * optional date picker, then a scrolling column with a licence number field, an expiry date field
 * and an issuing country field. The caller owns all state. Field text and errors arrive as
 * TextFieldUiState, a single flag enables or disables every field, and the two read-only fields
 * only report taps through callbacks. The preview feeds fixed field states and passes no picker
 * state.
 */
package com.quasavio.ee.car_sharing.ui.signup

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import com.quasavio.ee.car_sharing.ui.components.CarSharingDatePicker
import com.quasavio.ee.car_sharing.ui.extensions.bringIntoView
import com.quasavio.ee.core_ui.components.textfield.ForusTextField
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingDatePickerState
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

@Composable
fun CarSharingSignUpDriversLicense(
    innerPadding: PaddingValues,
    state: CarSharingDatePickerState?,
    isInputEnabled: Boolean,
    numberFieldState : TextFieldUiState,
    expiryDateFieldState : TextFieldUiState,
    countryFieldState : TextFieldUiState,
    onExpiryDateClicked: () -> Unit,
    onCountryClicked: () -> Unit
) {
    // Remembered so the column keeps its scroll position across recompositions.
    val scrollState : ScrollState = rememberScrollState()

    // The picker is composed only while the caller supplies a state. Passing null removes it.
    if(state != null){
        CarSharingDatePicker(state = state)
    }

    // Modifier order matters here. innerPadding is applied outside verticalScroll, so it stays
    // fixed while content scrolls. The 46dp bottom and 16dp horizontal padding come after it, so
    // they scroll with the content and leave space below the last field.
    Column(
        modifier = Modifier
            .padding(innerPadding)
            .verticalScroll(scrollState)
            .padding(bottom = 46.dp)
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Tied to this composition, so any coroutine bringIntoView launches in it is cancelled
        // when the screen leaves composition.
        val scope: CoroutineScope = rememberCoroutineScope()

        // The only field the user types into. It forces capital letters, disables autocorrect and
        // shows a Done key, since it is the sole text entry on the screen.
        ForusTextField(
            state = numberFieldState,
            enabled = isInputEnabled,
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Characters,
                autoCorrect = false,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done
            ),
            modifier = Modifier
                .bringIntoView(coroutineScope = scope)
        )

        // Passed readOnly and an onClick instead of keyboard options, so its value depends on how
        // the caller handles onExpiryDateClicked. isInputEnabled still applies.
        ForusTextField(
            state = expiryDateFieldState,
            enabled = isInputEnabled,
            readOnly = true,
            onClick = onExpiryDateClicked
        )

        // Follows the same read-only, tap-to-callback pattern as the expiry field, routed through
        // onCountryClicked.
        ForusTextField(
            state = countryFieldState,
            enabled = isInputEnabled,
            readOnly = true,
            onClick = onCountryClicked
        )
    }
}


/**
 * Renders the screen once in light and once in dark theme.
 */
@PreviewLightDark
@Composable
fun PreviewCarSharingSignUpDriversLicense() {
    // Wrapped in remember so the flows are created once, not on every recomposition of the
    // preview.
    val numberFieldUiState: TextFieldUiState = remember {
        TextFieldUiState(
            label = uiTextResource("car_sharing_sign_up_drivers_license_number_label"),
            text = MutableStateFlow("AB123456").cMutableStateFlow(),
            error = MutableStateFlow(null as UiText?).cStateFlow()
        )
    }

    val expiryDateFieldUiState: TextFieldUiState = remember {
        TextFieldUiState(
            label = uiTextResource("form_expiry_date_label"),
            text = MutableStateFlow("12-10-2030").cMutableStateFlow(),
            error = MutableStateFlow(null as UiText?).cStateFlow()
        )
    }

    val countryFieldUiState: TextFieldUiState = remember {
        TextFieldUiState(
            label = uiTextResource("form_issuing_country_label"),
            text = MutableStateFlow("Singapore").cMutableStateFlow(),
            error = MutableStateFlow(null as UiText?).cStateFlow()
        )
    }

    ForusTheme {
        Box(
            modifier = Modifier
                .background(color = Color.White),
            contentAlignment = Alignment.TopStart
        ) {
            // Null state hides the picker. Empty padding and no-op callbacks let the column render
            // alone on the white box.
            CarSharingSignUpDriversLicense(
                innerPadding = PaddingValues(),
                state = null,
                isInputEnabled = true,
                numberFieldState = numberFieldUiState,
                expiryDateFieldState = expiryDateFieldUiState,
                countryFieldState = countryFieldUiState,
                onExpiryDateClicked = {},
                onCountryClicked = {}
            )
        }
    }
}
