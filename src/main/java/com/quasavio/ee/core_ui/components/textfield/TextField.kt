/*
 * Renders a themed outlined text field bound to a TextFieldUiState, with an optional label,
 * supporting text, error message, character counter, trailing text button and clear icon, plus a
 * preview. Text is read from and written back to the state's text flow, and the flow's value is
 * always what the field displays. A remembered TextFieldValue keeps the cursor and selection
 * between edits. Error, enabled and focus state together pick the colors, the border and which
 * extras are shown. Passing onClick turns the field into a tappable, non-editable box.
 */
package com.quasavio.ee.core_ui.components.textfield

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.extensions.bodySmall
import com.quasavio.ee.core_ui.extensions.labelLarge
import com.quasavio.ee.core_ui.extensions.titleMedium
import com.quasavio.ee.core_ui.extensions.TypographyMaterial3
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.plumInput
import com.quasavio.ee.core_ui.theme.plumInputFocused
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.theme.secondary700
import com.quasavio.ee.core_ui.theme.zombieGrey800
import com.quasavio.ee.core_ui.theme.zombieGrey900
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow

import kotlinx.coroutines.flow.MutableStateFlow

@Composable
fun ForusTextField(
    state: TextFieldUiState,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    maxLines: Int = 1,
    minLines: Int = 1,
    showCharacterCounter: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    onClick: (() -> Unit)? = null,
    trailingButton: String? = null,
    onTrailingButtonClick: (() -> Unit)? = null
) {
    // With no limit set, the maximum Int makes the later take(maxChars) keep the whole text, and
    // the counter shows only the length.
    val maxChars = state.maxCharacterCount ?: Integer.MAX_VALUE
    val mtext = state.text
    // The flow is the source of truth, so text changes made elsewhere, such as the clear icon
    // below, appear in the field.
    val text by mtext.collectAsState()
    // Built once with the cursor at the end of the starting text; after that it only keeps
    // selection and composition, because its text is replaced by the flow's value on every
    // composition.
    val textFieldValue = remember {
        mutableStateOf(
            TextFieldValue(
                text = text,
                selection = TextRange(text.length)
            )
        )
    }
    // A non-null error turns on error styling, hides the trailing button and replaces the
    // character counter with the message.
    val error by state.error.collectAsState()
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val placeholder = state.placeholder?.getStringOrEmpty()
    val supportingText = state.supportingText?.getStringOrEmpty()
    val errorText = error?.getStringOrEmpty()
    val isError = errorText != null

    // The trailing button is dropped while disabled or in error, for example while an error
    // message is shown.
    val trailingButtonVisible = trailingButton != null && enabled && isError.not()

    val titleMedium3 = TypographyMaterial3.titleMedium3

    // Order matters: a disabled field stays grey even if it also has an error, and the error color
    // only applies to an enabled field.
    val labelColor = when {
        enabled.not() -> zombieGrey800
        isError -> MaterialTheme.colors.error
        else -> primary
    }

    // Used as the disabled text color because the inner field is disabled whenever onClick is set,
    // so clickable fields still show their text in the theme's primary color.
    val focusedLabelColor = when {
        onClick == null -> zombieGrey800
        else -> MaterialTheme.colors.primary
    }

    // Border colors are left unspecified because the visible border is drawn by the border
    // modifier from indicatorColors instead.
    val colors = TextFieldDefaults.outlinedTextFieldColors(
        textColor = primary,
        disabledTextColor = focusedLabelColor,
        backgroundColor = Color.Transparent,
        cursorColor = primary,
        errorCursorColor = primary,
        focusedBorderColor = Color.Unspecified,
        unfocusedBorderColor = Color.Unspecified,
        disabledBorderColor = Color.Unspecified,
        errorBorderColor = Color.Unspecified,
        leadingIconColor = primary,
        trailingIconColor = primary,
        errorTrailingIconColor = secondary700,
        placeholderColor = zombieGrey900,
        disabledPlaceholderColor = zombieGrey800,
    )

    // Only used for its indicatorColor: transparent in every state except error, where the 2 dp
    // border becomes the theme's secondary color.
    val indicatorColors = TextFieldDefaults.outlinedTextFieldColors(
        focusedBorderColor = Color.Transparent,
        unfocusedBorderColor = Color.Transparent,
        disabledBorderColor = Color.Transparent,
        errorBorderColor = MaterialTheme.colors.secondary
    )

    val shape = RoundedCornerShape(16.dp)

    // Starts from a new Modifier rather than the caller's; the caller's modifier sizes the
    // surrounding Column. The background follows focus from the shared interactionSource.
    val finalModifier = Modifier
        .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
        .fillMaxWidth()
        .defaultMinSize(
            minWidth = TextFieldDefaults.MinWidth,
            minHeight = TextFieldDefaults.MinHeight
        )
        .background(
            color = if (isFocused) plumInputFocused else plumInput,
            shape = shape
        )
        .border(
            width = 2.dp,
            color = indicatorColors.indicatorColor(
                enabled = enabled,
                isError = isError,
                interactionSource = interactionSource
            ).value,
            shape = shape
        )
        .then(
            if (enabled && onClick != null) Modifier.clickable(
                onClick = onClick
            ) else Modifier
        )
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val label = state.label
        if (label != null) {
            Text(
                text = label.getStringOrEmpty(),
                color = labelColor,
                style = MaterialTheme.typography.titleMedium
            )
        }
        if (supportingText != null) {
            Text(
                text = supportingText,
                modifier = Modifier.alpha(0.5f),
                color = labelColor,
                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium)
            )
        }
        // The 4 dp gap is added only when there is a header above the field.
        if (state.label != null || supportingText != null) {
            Spacer(modifier = Modifier.height(4.dp))
        }
        OutlinedTextField(
            value = textFieldValue.value.copy(text = text),
            onValueChange = {
                textFieldValue.value = it

                mtext.value = it.text.take(maxChars)
            },
            modifier = finalModifier,
            enabled = enabled && onClick == null,
            readOnly = readOnly,
            textStyle = titleMedium3,
            placeholder = if (placeholder == null) null else {
                { Text(placeholder, style = titleMedium3) }
            },
            trailingIcon = if (readOnly || (isFocused.not() && trailingButtonVisible.not())) null else {
                {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (trailingButton != null) {
                            Text(
                                text = trailingButton,
                                modifier = Modifier
                                    .padding(
                                        horizontal = 8.dp,
                                        vertical = 2.dp
                                    )
                                    .clickable {
                                        // Called on tap even when trailingButtonVisible is false,
                                        // as long as the slot is shown through focus.
                                        onTrailingButtonClick?.invoke()
                                    },
                                color = when {
                                    // When enabled, the button turns grey only while there is an
                                    // error and the field is unfocused; when disabled it is always
                                    // grey.
                                    enabled -> if (isError && isFocused.not()) zombieGrey800 else MaterialTheme.colors.primary
                                    else -> zombieGrey800
                                },
                                style = MaterialTheme.typography.labelLarge,
                                maxLines = 1
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                        }
                        // The clear icon needs focus and non-blank text, so "   " shows no icon.
                        if (text.isNotBlank() && isFocused) {
                            Icon(
                                painter = painterResource(R.drawable.ic_close_24),
                                contentDescription = "clear",
                                modifier = Modifier
                                    .size(32.dp)
                                    .clickable {
                                        // Clears the flow directly; the field then empties through
                                        // the collected text.
                                        mtext.value = ""
                                    }
                                    .padding(4.dp),
                                tint = primary
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                        }
                    }
                }
            },
            isError = isError,
            visualTransformation = visualTransformation,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = maxLines == 1,
            maxLines = maxLines,
            minLines = minLines,
            interactionSource = interactionSource,
            shape = shape,
            colors = colors
        )
        // The error message takes the counter's place below the field.
        if (errorText != null) {
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = errorText,
                modifier = Modifier.padding(start = 16.dp),
                color = labelColor,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // The counter shows only without an error, so at most one line appears below the field.
        if (errorText == null && showCharacterCounter) {
            Text(
                text = buildString {
                    // Length of the stored text: "Hello" with maxChars 20 gives "5/20", and with
                    // no limit it gives "5".
                    append(text.length)
                    if (maxChars < Integer.MAX_VALUE) {
                        append("/")
                        append(maxChars)
                    }
                },
                modifier = Modifier.align(Alignment.End)
                    .padding(top = 2.dp, end = 16.dp),
                color = zombieGrey900,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
    // Asks for focus once, when first composed; by then the focusRequester modifier on the field
    // has been attached.
    if (focusRequester != null) {
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }
    }
}

/**
 * Shows three cases: a filled field, an empty field in error, and the filled state again but
 * disabled, so the first and third fields share one text flow.
 */
@Composable
@Preview(showBackground = true)
private fun ForusTextFieldPreview() {
    val state = remember {
        TextFieldUiState(
            label = uiTextRaw("Label"),
            placeholder = uiTextRaw("Placeholder"),
            text = MutableStateFlow("Hello").cMutableStateFlow(),
            error = MutableStateFlow(null).cStateFlow(),
            supportingText = uiTextRaw("Supporting text")
        )
    }

    val error = remember {
        TextFieldUiState(
            label = uiTextRaw("Label"),
            placeholder = uiTextRaw("Placeholder"),
            text = MutableStateFlow("").cMutableStateFlow(),
            error = MutableStateFlow(uiTextRaw("Error")).cStateFlow(),
            supportingText = uiTextRaw("Supporting text")
        )
    }

    ForusTheme {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            ForusTextField(state = state)
            ForusTextField(state = error)
            ForusTextField(state = state, enabled = false)
        }
    }
}
