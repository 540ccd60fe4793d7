/*
 * Builds TextFieldUiState from plain strings, wrapping each optional string as raw UiText, and
 * reports whether a field currently holds an error.
 */
package com.quasavio.ee.shared.core.presentation.form

import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import kotlinx.coroutines.flow.MutableStateFlow

fun mockTextFieldUiState(
    text: String,
    label: String? = null,
    placeholder: String? = null,
    error: String? = null,
    supportingText: String? = null,
    maxCharacterCount: Int? = null
): TextFieldUiState {
    return TextFieldUiState(
        label = label?.uiTextRaw(),
        placeholder = placeholder?.uiTextRaw(),
        text = MutableStateFlow(text).cMutableStateFlow(),
        error = MutableStateFlow(error?.uiTextRaw()).cStateFlow(),
        supportingText = supportingText?.uiTextRaw(),
        maxCharacterCount = maxCharacterCount
    )
}

val TextFieldUiState.hasError: Boolean get() = error.value != null
