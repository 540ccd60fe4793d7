/*
 * Tracks the date and time picked for a scheduled trip and publishes it as UI state. At
 * construction it fixes a window from now plus the configured minimum delay to the end of the next
 * day, and seeds the selection from the given milliseconds or that minimum. The state carries
 * onDateSelected and onTimeSelected as callbacks; each rewrites the selection, raises it to the
 * minimum, then calls updateDateTimeState, the only place the flow changes.
 */
package com.quasavio.ee.shared.trip.presentation.scheduled.datetime

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.core.util.formatEEEDMMM
import com.quasavio.ee.shared.core.util.formatHHMM
import com.quasavio.ee.shared.core.util.isToday
import com.quasavio.ee.shared.core.util.isTomorrow
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.core.util.uiTextResource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import kotlin.ranges.coerceAtLeast

internal class ScheduledTripDateTimeViewModelImpl(
    selectedDateTimeMs: Long?,
    private val getAppSettings: GetAppSettings,
    private val platform: String,
    private val log: Logger,
) : ScheduledTripDateTimeViewModel() {

    /**
     * Both bounds are computed once, at creation. Example: with a 30-minute delay at 23:50 local
     * time, the minimum is 00:20 the next day and the maximum is 23:59:59 the day after.
     */
    private val minAllowedInstant: Instant =
        Clock.System.now().plus(getAppSettings().scheduledTripsMinDelayFromNow)
    private val minAllowedDateTime: LocalDateTime =
        minAllowedInstant.toLocalDateTime(TimeZone.currentSystemDefault())
    private val maxAllowedDateTime: LocalDateTime =
        minAllowedDateTime.date.plus(1, DateTimeUnit.DAY).atTime(23, 59, 59)
    /**
     * A supplied value is used as given; only later selections are raised to the minimum.
     */
    private var selectedDateTime =
        (if (selectedDateTimeMs == null)
            minAllowedInstant
        else
            Instant.fromEpochMilliseconds(selectedDateTimeMs))
            .toLocalDateTime(TimeZone.currentSystemDefault())

    private val selectedDateTimeMs: Long
        get() = selectedDateTime.toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds()

    /**
     * On android, the picker milliseconds in the state and those passed to onDateSelected are read
     * as UTC wall-clock times; elsewhere the system zone is used. selectedDateTimeMs always uses
     * the system zone.
     */
    private val platformTimeZone =
        if (platform == "android")
            TimeZone.UTC
        else
            TimeZone.currentSystemDefault()

    /**
     * Midnight of the selected date in the picker zone, built the same way as minAllowedDateMs and
     * maxAllowedDateMs.
     */
    private val selectedDateMs: Long
        get() = selectedDateTime.date.atTime(0, 0).toInstant(platformTimeZone).toEpochMilliseconds()

    private val mStateFlow = MutableStateFlow(
        ScheduledTripDateTimeUiState(
            minAllowedDateTimeMs = minAllowedDateTime.toInstant(platformTimeZone).toEpochMilliseconds(),
            maxAllowedDateTimeMs = maxAllowedDateTime.toInstant(platformTimeZone).toEpochMilliseconds(),
            minAllowedDateMs = minAllowedDateTime.date.atTime(0, 0)
                .toInstant(platformTimeZone).toEpochMilliseconds(),
            maxAllowedDateMs = maxAllowedDateTime.date.atTime(0, 0)
                .toInstant(platformTimeZone).toEpochMilliseconds(),

            onDateSelected = { onDateSelected(it) },
            onTimeSelected = { hour, min -> onTimeSelected(hour, min) }
        )
    )
    override val stateFlow: CommonStateFlow<ScheduledTripDateTimeUiState> = mStateFlow.cStateFlow()

    /**
     * The initial state holds only bounds and callbacks, so this fills the text and selection
     * fields before anything reads it.
     */
    init {
        updateDateTimeState()
    }

    fun onDateSelected(ms: Long) {
        val dateTimePickerSelection = Instant.fromEpochMilliseconds(ms)
            .toLocalDateTime(platformTimeZone)
        // On android only the date is taken and the earlier time of day is kept; other platforms
        // take the full date and time. Example: picking today at 09:00 when the minimum is 14:30
        // gives 14:30.
        selectedDateTime =
            if (platform == "android") {
                log.i { "Date selected. ${dateTimePickerSelection.date}" }
                dateTimePickerSelection.date
                    .atTime(selectedDateTime.time)
                    .coerceAtLeast(minAllowedDateTime)
            } else {
                log.i { "DateTime selected. $dateTimePickerSelection" }
                dateTimePickerSelection
                    .coerceAtLeast(minAllowedDateTime)
            }
        updateDateTimeState()
    }

    fun onTimeSelected(hour: Int, minute: Int) {
        val time = LocalTime(hour, minute)
        log.i { "Time selected. $time" }
        // Keeps the date and replaces the time; a time before the minimum on the minimum's date
        // becomes the minimum.
        selectedDateTime = selectedDateTime.date.atTime(time).coerceAtLeast(minAllowedDateTime)
        updateDateTimeState()
    }

    private fun updateDateTimeState() {
        mStateFlow.update { curState ->
            val time = selectedDateTime.time.formatHHMM()
            curState.copy(
                dateTimeTitle =
                when {
                    // Today and tomorrow use localized resources with the HH:MM text as argument;
                    // other dates use a raw string of the time, a comma, then the formatted date.
                    selectedDateTime.date.isToday() -> uiTextResource("common_today_at", time)
                    selectedDateTime.date.isTomorrow() -> uiTextResource("common_tomorrow_at", time)
                    else -> uiTextRaw("$time, ${selectedDateTime.date.formatEEEDMMM()}")
                },
                date =
                when {
                    selectedDateTime.date.isToday() -> uiTextResource("common_today")
                    selectedDateTime.date.isTomorrow() -> uiTextResource("common_tomorrow")
                    else -> uiTextRaw(selectedDateTime.date.formatEEEDMMM())
                },
                time = uiTextRaw("$time"),

                selectedDateTimeMs = selectedDateTimeMs,
                selectedDateMs = selectedDateMs,
                selectedHour = selectedDateTime.time.hour,
                selectedMinute = selectedDateTime.time.minute
            )
        }
    }
}
