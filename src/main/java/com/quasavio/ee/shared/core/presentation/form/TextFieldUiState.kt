/*
 * Holds a text field's static labels plus two flows: text is mutable so input can update it, while
 * error is read-only and defaults to a flow holding null, meaning no error.
 */
package com.quasavio.ee.shared.core.presentation.form

import com.quasavio.ee.shared.core.presentation.BaseObservableObject
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.flow.CommonMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import kotlinx.coroutines.flow.MutableStateFlow

data class TextFieldUiState(
    val label: UiText? = null,
    val placeholder: UiText? = null,
    val text: CommonMutableStateFlow<String>,
    val error: CommonStateFlow<UiText?> = MutableStateFlow<UiText?>(null).cStateFlow(),
    val supportingText: UiText? = null,
    val maxCharacterCount: Int? = null
) : BaseObservableObject()
