/*
 * Bundles an alert's content and callbacks; only the title and dismiss handler must be given, and
 * both button clicks default to doing nothing.
 */
package com.quasavio.ee.shared.core.presentation.alert

import com.quasavio.ee.shared.core.util.UiText

data class AlertUiState(
    val imageKey: String? = null,
    val title: UiText,
    val message: UiText? = null,
    val primaryButtonText: UiText? = null,
    val secondaryButtonText: UiText? = null,
    val onPrimaryClicked: () -> Unit = {},
    val onSecondaryClicked: () -> Unit = {},
    val onDismissRequested: () -> Unit
) {
    // Empty, so extension functions can be declared on AlertUiState.Companion.
    companion object
}
