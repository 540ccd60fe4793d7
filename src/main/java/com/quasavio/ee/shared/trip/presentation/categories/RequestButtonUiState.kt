/*
 * Describes a request button: its text, its enabled and loading flags, and the click callback it
 * triggers.
 */
package com.quasavio.ee.shared.trip.presentation.categories

import com.quasavio.ee.shared.core.util.UiText

data class RequestButtonUiState(
    val title: UiText,
    val enabled: Boolean,
    val loading: Boolean,
    val onClick: () -> Unit,
)
