/*
 * Immutable state for a scheduled-trip date and time picker: display texts, the chosen moment as
 * milliseconds, date, hour and minute, allowed bounds, and selection callbacks.
 */
package com.quasavio.ee.shared.trip.presentation.scheduled.datetime

import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.uiTextRaw

data class ScheduledTripDateTimeUiState(
    val dateTimeTitle: UiText = uiTextRaw(""),
    val date: UiText = uiTextRaw(""),
    val time: UiText = uiTextRaw(""),
    val selectedDateTimeMs: Long = 0,
    val selectedDateMs: Long = 0,
    val selectedHour: Int = 0,
    val selectedMinute: Int = 0,
    val minAllowedDateTimeMs: Long = 0L,
    val maxAllowedDateTimeMs: Long = 0L,
    val minAllowedDateMs: Long = 0L,
    val maxAllowedDateMs: Long = 0L,
    val onDateSelected: (Long) -> Unit = {},
    val onTimeSelected: (Int, Int) -> Unit = { _, _ -> }
)
