/*
 * Button display state that by default is blank, disabled, and does nothing when clicked.
 */
package com.quasavio.ee.shared.trip.presentation.scheduled.add

import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.uiTextRaw

data class CreateScheduledTripButtonState(
    val title: UiText = uiTextRaw(""),
    val subtitle: UiText = uiTextRaw(""),
    val enabled: Boolean = false,
    val onClick: () -> Unit = {},
)
