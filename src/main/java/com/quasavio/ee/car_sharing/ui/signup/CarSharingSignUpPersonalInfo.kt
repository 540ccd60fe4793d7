/*
 * Renders the personal-information step of a car-sharing sign-up form as a vertically scrolling
 * column of text fields. Each field is bound to a TextFieldUiState supplied by the caller, which
 * owns all form state. The caller shows the date picker by passing a non-null
 * CarSharingDatePickerState, and it handles taps on the read-only date-of-birth field through
 * onDateOfBirthClicked. A preview renders the form with one shared sample state.
 */
package com.quasavio.ee.car_sharing.ui.signup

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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.car_sharing.ui.components.CarSharingDatePicker
import com.quasavio.ee.car_sharing.ui.extensions.bringIntoView
import com.quasavio.ee.core_ui.components.textfield.ForusTextField
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingDatePickerState
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * isInputEnabled governs every field except phone, which is always disabled.
 */
@Composable
fun CarSharingSignUpPersonalInfo(
    innerPadding: PaddingValues,
    datePickerState: CarSharingDatePickerState?,
    isInputEnabled: Boolean,
    firstNameFieldState: TextFieldUiState,
    lastNameFieldState: TextFieldUiState,
    dateOfBirthFieldState: TextFieldUiState,
    idNumberFieldState: TextFieldUiState,
    emailFieldState: TextFieldUiState,
    phoneFieldUiState: TextFieldUiState,
    onDateOfBirthClicked: () -> Unit
) {
    // Remembered so the scroll position survives recomposition.
    val scrollState = rememberScrollState()
    // The picker is composed only while the caller passes a non-null state, and passing null
    // removes it.
    datePickerState?.let { CarSharingDatePicker(it) }
    // Modifier order matters here. innerPadding sits outside verticalScroll, so the scrollable
    // area itself is inset. The bottom and horizontal padding come after it, so they belong to the
    // scrolled content. For example, the 46 dp bottom gap is reached only at the end of the
    // scroll.
    Column(
        modifier = Modifier
            .padding(innerPadding)
            .verticalScroll(scrollState)
            .padding(bottom = 46.dp)
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // One scope is shared by the four bringIntoView modifiers. rememberCoroutineScope ties it
        // to this composition, so its work is cancelled when the composable leaves.
        val coroutineScope = rememberCoroutineScope()
        // Names use word capitalization and no autocorrect, and Next moves focus onward.
        ForusTextField(
            modifier = Modifier.bringIntoView(coroutineScope),
            state = firstNameFieldState,
            enabled = isInputEnabled,
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Words,
                autoCorrect = false,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next
            )
        )
        ForusTextField(
            modifier = Modifier.bringIntoView(coroutineScope),
            state = lastNameFieldState,
            enabled = isInputEnabled,
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Words,
                autoCorrect = false,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next
            )
        )
        // Date of birth is read-only with an onClick, so its value is not typed. The caller sets
        // it after onDateOfBirthClicked. It gets no keyboard options and no bringIntoView.
        ForusTextField(
            state = dateOfBirthFieldState,
            enabled = isInputEnabled,
            readOnly = true,
            onClick = onDateOfBirthClicked
        )
        // Characters capitalization uppercases every typed letter of the ID number.
        ForusTextField(
            modifier = Modifier.bringIntoView(coroutineScope),
            state = idNumberFieldState,
            enabled = isInputEnabled,
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Characters,
                autoCorrect = false,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next
            )
        )
        // Done rather than Next, because the only field after this one, phone, is disabled.
        ForusTextField(
            modifier = Modifier.bringIntoView(coroutineScope),
            state = emailFieldState,
            enabled = isInputEnabled,
            keyboardOptions = KeyboardOptions(
                autoCorrect = false,
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Done
            )
        )
        // Always disabled regardless of isInputEnabled, so it only displays the text held in its
        // state.
        ForusTextField(
            state = phoneFieldUiState,
            enabled = false
        )
    }
}

@Preview
@Composable
fun PreviewCarSharingSignUpPersonalInfo(
) {
    // remember keeps one instance across preview recompositions. The same object feeds all six
    // fields, so each shows "Value", and an edit to one would appear in all.
    val textFieldUiState = remember {
        TextFieldUiState(
            label = uiTextRaw("Text field label"),
            text = cMutableStateFlow(MutableStateFlow("Value")),
            error = cStateFlow(MutableStateFlow(null))
        )
    }
    ForusTheme {
        Box(
            modifier = Modifier.background(Color.White),
            contentAlignment = Alignment.TopStart
        ) {
            // datePickerState is null, so no picker is composed in the preview.
            CarSharingSignUpPersonalInfo(
                innerPadding = PaddingValues(),
                datePickerState = null,
                isInputEnabled = true,
                firstNameFieldState = textFieldUiState,
                lastNameFieldState = textFieldUiState,
                dateOfBirthFieldState = textFieldUiState,
                idNumberFieldState = textFieldUiState,
                emailFieldState = textFieldUiState,
                phoneFieldUiState = textFieldUiState,
                onDateOfBirthClicked = {}
            )
        }
    }
}
