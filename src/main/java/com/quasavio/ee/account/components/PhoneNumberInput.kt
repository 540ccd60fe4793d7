/*
 * Draws a pill-shaped phone number input: a tappable country-code chip followed by a single-line
 * numeric text field bound to a TextFieldUiState flow. The flow's text is collected as state, and
 * each edit is written straight back into it. A locally remembered TextFieldValue keeps the cursor
 * and selection between edits. Passing onPhoneNumberClick turns the whole row into a click target
 * and makes the text field disabled and read-only, so the number can't be typed here. A preview at
 * the end shows the input with a sample number.
 */
package com.quasavio.ee.account.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.extensions.TypographyMaterial3
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.plumInput
import com.quasavio.ee.core_ui.theme.plumInputLight
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.theme.primary400
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import kotlinx.coroutines.flow.MutableStateFlow

@Composable
fun PhoneNumberInput(
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester,
    countryCode: String,
    numberState: TextFieldUiState,
    onCountryCodeClick: () -> Unit,
    onPhoneNumberClick: (() -> Unit)? = null
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    // The collected flow value is the source of truth for the text, so writes to numberState.text
    // from outside this composable appear on the next recomposition.
    val phoneNumber by numberState.text.collectAsState()
    // Remembered without a key, so it is built only once; the collapsed selection starts at the
    // end of the text, e.g. "51234567" gives TextRange(8). Later text changes from the flow
    // replace only the text, below.
    var textFieldValue by remember {
        mutableStateOf(TextFieldValue(phoneNumber, TextRange(phoneNumber.length)))
    }
    Row(modifier = modifier
        .fillMaxWidth()
        .height(60.dp)
        .then(onPhoneNumberClick?.let {
            // A dedicated interaction source with a null indication makes the row clickable
            // without a ripple; when onPhoneNumberClick is null the row gets an empty Modifier and
            // no click handling.
            Modifier.clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = it
            )
        }
            ?: Modifier)
        .background(
            plumInput,
            shape = RoundedCornerShape(50.dp),
        ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Clipping comes before background and clickable, so both the lighter fill and the touch
        // area follow the rounded shape.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .clip(
                    RoundedCornerShape(30.dp)
                )
                .background(
                    plumInputLight,
                )
                .clickable(
                    onClick = onCountryCodeClick
                )
                .padding(
                    horizontal = 12.dp,
                    vertical = 0.dp,
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = countryCode, color = primary,
                style = TypographyMaterial3.titleMedium3
            )
        }

        // Text always comes from the flow, while selection and composition come from the last
        // local value. Each change updates both, keeping the cursor in place and the shared state
        // current. The field accepts input only when no row click handler is given.
        BasicTextField(
            value = textFieldValue.copy(text = phoneNumber),
            onValueChange = {
                textFieldValue = it
                numberState.text.value = it.text
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = 12.dp,
                    vertical = 0.dp,
                )
                .focusRequester(focusRequester)
                .onFocusChanged {
                    // Hides the soft keyboard whenever the field loses focus, including when focus
                    // moves elsewhere in the form.
                    if (!it.isFocused) {
                        keyboardController?.hide()
                    }
                },
            enabled = onPhoneNumberClick == null,
            readOnly = onPhoneNumberClick != null,
            textStyle = TypographyMaterial3.titleMedium3.copy(
                color = primary,
            ),
            keyboardOptions = KeyboardOptions(
                autoCorrect = false,
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done,
            ),
            singleLine = true,
            cursorBrush = SolidColor(primary400)
        )
    }
}

@Preview
@Composable
private fun PhoneNumberInputPreview() {
    // Remembered so the preview keeps one state holder across recompositions instead of resetting
    // the sample number.
    val numberState = remember {
        TextFieldUiState(
            text = MutableStateFlow("51234567").cMutableStateFlow(),
        )
    }
    ForusTheme {
        // No onPhoneNumberClick is passed, so the preview shows the editable variant.
        PhoneNumberInput(
            focusRequester = remember {
                FocusRequester()
            },
            countryCode = "+372",
            numberState = numberState,
            onCountryCodeClick = {},
        )
    }
}
