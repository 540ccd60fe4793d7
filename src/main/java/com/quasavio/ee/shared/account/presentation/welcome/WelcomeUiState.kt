/*
 * Snapshot the welcome screen renders, including the save action it invokes.
 */
package com.quasavio.ee.shared.account.presentation.welcome

data class WelcomeUiState(
    val loading: Boolean,
    val saveButtonEnabled: Boolean,
    val onSaveClick: () -> Unit
)
