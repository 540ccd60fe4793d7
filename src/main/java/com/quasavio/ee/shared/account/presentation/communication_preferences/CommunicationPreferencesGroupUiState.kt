/*
 * Display state for one preferences group: its texts, whether email, SMS and push are on, and a
 * click callback for each channel.
 */
package com.quasavio.ee.shared.account.presentation.communication_preferences

import com.quasavio.ee.shared.core.util.UiText

data class CommunicationPreferencesGroupUiState(
    val title: UiText,
    val description: UiText,
    val emailIsOn: Boolean,
    val smsIsOn: Boolean,
    val pushIsOn: Boolean,
    val onEmailClicked: () -> Unit,
    val onSmsClicked: () -> Unit,
    val onPushClicked: () -> Unit
)
