/*
 * Display data for the credits toggle: its state, balance, description and toggle callback.
 */
package com.quasavio.ee.shared.payment.presentation

import com.quasavio.ee.shared.core.util.UiText

data class CreditsUiModel(
    val isOn: Boolean,
    val balance: UiText,
    val description: UiText,
    val onToggle: () -> Unit,
)
