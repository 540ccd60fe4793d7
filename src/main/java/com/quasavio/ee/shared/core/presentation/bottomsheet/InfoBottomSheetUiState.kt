/*
 * Holds an info bottom sheet's texts and callbacks; no field has a default, so every one must be
 * passed, though actionTitle may be null.
 */
package com.quasavio.ee.shared.core.presentation.bottomsheet

import com.quasavio.ee.shared.core.util.UiText

data class InfoBottomSheetUiState(
    val title: UiText,
    val description: UiText,
    val actionTitle: UiText?,
    val onActionClick: () -> Unit,
    val onDismissRequest: () -> Unit,
)
