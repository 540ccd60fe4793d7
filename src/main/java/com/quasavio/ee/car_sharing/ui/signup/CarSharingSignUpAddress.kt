/*
 * Lays out a scrolling address form of five text fields: a read-only country field that reports
 * clicks, then city and street fields, then house and apartment fields side by side. The
 * composable keeps no form data itself; each field's label, text and error come from the
 * TextFieldUiState passed in, and one enabled flag locks or unlocks every field at once. Only
 * scroll state and one coroutine scope, handed to the four editable fields, are held across
 * recompositions. The preview feeds one shared state object into all five fields.
 */
package com.quasavio.ee.car_sharing.ui.signup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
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

import com.quasavio.ee.car_sharing.ui.extensions.bringIntoView
import com.quasavio.ee.core_ui.components.textfield.ForusTextField
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.core.util.uiTextRaw

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The caller owns all field state and reacts to the country click, for example by showing a
 * picker; innerPadding is usually the padding a surrounding Scaffold provides.
 */
@Composable
fun CarSharingSignUpAddress(
    innerPadding: PaddingValues,
    isInputEnabled: Boolean,
    countryFieldState: TextFieldUiState,
    cityFieldState: TextFieldUiState,
    streetFieldState: TextFieldUiState,
    houseFieldState: TextFieldUiState,
    apartmentFieldState: TextFieldUiState,
    onCountryClicked: () -> Unit,
) {
    // Remembered so the scroll position survives recomposition.
    val scrollState = rememberScrollState()
    // Modifier order matters: innerPadding sits outside the scroll, so it does not scroll away,
    // while the 46dp bottom and 16dp side paddings sit inside it and scroll with the content.
    val modifier = Modifier
        .padding(innerPadding)
        .verticalScroll(scrollState)
        .padding(bottom = 46.dp)
        .padding(horizontal = 16.dp)
    // One scope, created once and cancelled when this composable leaves composition, is shared by
    // the bringIntoView modifier on each editable field.
    val bringIntoViewCoroutineScope = rememberCoroutineScope()

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Read-only with onClick, so the country cannot be typed and only changes through
        // onCountryClicked; it gets no bringIntoView modifier.
        ForusTextField(
            state = countryFieldState,
            enabled = isInputEnabled,
            readOnly = true,
            onClick = onCountryClicked,
        )

        // Word capitalisation suits place names, and Next moves focus on to the street field.
        ForusTextField(
            state = cityFieldState,
            modifier = Modifier.bringIntoView(bringIntoViewCoroutineScope),
            enabled = isInputEnabled,
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Words,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next,
            )
        )

        // Sentence capitalisation only capitalises the first letter of the street entry, unlike
        // the city field.
        ForusTextField(
            state = streetFieldState,
            modifier = Modifier.bringIntoView(bringIntoViewCoroutineScope),
            enabled = isInputEnabled,
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next,
            )
        )

        // Each field has weight 1F, so both split the width left after the 24dp gap equally, e.g.
        // 304dp available gives 140dp each.
        Row(
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Autocorrect is off because house numbers and apartment codes are not dictionary
            // words.
            ForusTextField(
                state = houseFieldState,
                modifier = Modifier
                    .weight(1F)
                    .bringIntoView(bringIntoViewCoroutineScope),
                enabled = isInputEnabled,
                keyboardOptions = KeyboardOptions(
                    autoCorrect = false,
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Next,
                )
            )

            // Done on the last field ends the IME chain that Next started.
            ForusTextField(
                state = apartmentFieldState,
                modifier = Modifier
                    .weight(1F)
                    .bringIntoView(bringIntoViewCoroutineScope),
                enabled = isInputEnabled,
                keyboardOptions = KeyboardOptions(
                    autoCorrect = false,
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Done,
                )
            )
        }
    }
}

@Composable
@PreviewLightDark
fun PreviewCarSharingSignUpAddress() {
    // Remembered so recomposition does not rebuild the flows; because all five fields share it,
    // each shows the same label and value.
    val fieldState = remember {
        TextFieldUiState(
            label = uiTextRaw("Text field label"),
            text = MutableStateFlow("Value").cMutableStateFlow(),
            error = MutableStateFlow<UiText?>(null).cStateFlow(),
        )
    }

    ForusTheme {
        Box(
            modifier = Modifier.background(Color.White),
            contentAlignment = Alignment.TopStart,
        ) {
            // Empty PaddingValues stands in for Scaffold insets so the form renders in the
            // preview.
            CarSharingSignUpAddress(
                innerPadding = PaddingValues(),
                isInputEnabled = true,
                countryFieldState = fieldState,
                cityFieldState = fieldState,
                streetFieldState = fieldState,
                houseFieldState = fieldState,
                apartmentFieldState = fieldState,
                onCountryClicked = {},
            )
        }
    }
}
