/*
 * Tests the bounds of `ScheduledTripDateTimeViewModelImpl` under the default app settings. The
 * earliest time is now plus 45 minutes, the latest is 23:59:59 on the day after the earliest
 * time's date, and the first selection is the earliest time. The JVM default zone is set to UTC
 * and Main to an unconfined dispatcher so every expected instant can be computed in UTC. Both are
 * restored in `finally`.
 */
package com.quasavio.ee.shared.trip.presentation.scheduled.datetime

import com.quasavio.ee.shared.trip.defaultAppSettings
import com.quasavio.ee.shared.trip.quietLog
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.atTime
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ScheduledTimeRulesTest {
    @Test
    fun `selection stays between now plus the minimum delay and the end of the next day`() {
        val zone = java.util.TimeZone.getDefault()
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"))
        Dispatchers.setMain(UnconfinedTestDispatcher())
        try {
            val before = Clock.System.now()
            val vm = ScheduledTripDateTimeViewModelImpl(null, defaultAppSettings(), "android", quietLog)
            val s = vm.stateFlow.value
            val min = Instant.fromEpochMilliseconds(s.minAllowedDateTimeMs)
            // The clock is real, so the minimum is checked within a window. It must lie between
            // one second before and five seconds after 45 minutes past the time read before
            // construction.
            assertTrue(min - before - 45.minutes in (-1).seconds..5.seconds)
            assertEquals(s.minAllowedDateTimeMs, s.selectedDateTimeMs)
            val minDate = min.toLocalDateTime(TimeZone.UTC).date
            // For an earliest time on day D, the maximum is D+1 at 23:59:59 UTC, in epoch
            // milliseconds.
            val nextDay = minDate.plus(1, DateTimeUnit.DAY)
            assertEquals(nextDay.atTime(23, 59, 59).toInstant(TimeZone.UTC).toEpochMilliseconds(), s.maxAllowedDateTimeMs)
            // Android pickers exchange dates as UTC midnights.
            assertEquals(minDate.atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds(), s.minAllowedDateMs)

            // An earlier time on the first day is raised to the earliest allowed one.
            vm.onTimeSelected(0, 0)
            // Midnight on the first day lies before the minimum, so the selection is expected to
            // be raised back to it.
            assertEquals(s.minAllowedDateTimeMs, vm.stateFlow.value.selectedDateTimeMs)
            // A picked date keeps the time of day; a picked time keeps the date.
            vm.onDateSelected(nextDay.atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds())
            // Moving to the next day keeps the hour and minute of the earliest time.
            val time = min.toLocalDateTime(TimeZone.UTC).time
            assertEquals(nextDay.atTime(time).toInstant(TimeZone.UTC).toEpochMilliseconds(), vm.stateFlow.value.selectedDateTimeMs)
            vm.onTimeSelected(8, 15)
            val picked = vm.stateFlow.value
            assertEquals(nextDay.atTime(8, 15).toInstant(TimeZone.UTC).toEpochMilliseconds(), picked.selectedDateTimeMs)
            assertEquals(8 to 15, picked.selectedHour to picked.selectedMinute)
            // A date before the first allowed day is raised to the earliest allowed time.
            vm.onDateSelected(minDate.plus(-3, DateTimeUnit.DAY).atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds())
            // A date three days before the first allowed day is expected to be raised to the
            // minimum date and time.
            assertEquals(s.minAllowedDateTimeMs, vm.stateFlow.value.selectedDateTimeMs)
        } finally {
            Dispatchers.resetMain()
            java.util.TimeZone.setDefault(zone)
        }
    }
}
