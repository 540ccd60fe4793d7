package com.quasavio.ee.core_ui.dialog

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SelectableDates
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Class to specify a logic to validate and select dates to initialize a new instance of [DatePickerState].
 *
 * @param[minAllowedDateMillis] value to be treated as the lowest selectable date in the picker
 * @param[maxAllowedDateMillis] value to be treated as the highest selectable date in the picker
 */
@OptIn(ExperimentalMaterial3Api::class)
class DefaultSelectableDates(
    val minAllowedDateMillis: Long = Long.MIN_VALUE, //utc milliseconds
    val maxAllowedDateMillis: Long = Long.MAX_VALUE, //utc milliseconds
) : SelectableDates {

    private val minInstant = Instant.fromEpochMilliseconds(minAllowedDateMillis)
    private val maxInstant = Instant.fromEpochMilliseconds(maxAllowedDateMillis)
    private val minLdt = minInstant.toLocalDateTime(TimeZone.UTC)
    private val maxLdt = maxInstant.toLocalDateTime(TimeZone.UTC)

    /**
     * Both bounds are inclusive. The minimum is compared by UTC calendar day, so the whole day
     * holding it is selectable; the maximum is compared as raw UTC millis.
     */
    override fun isSelectableDate(utcTimeMillis: Long): Boolean {
        val date = Instant.fromEpochMilliseconds(utcTimeMillis).toLocalDateTime(TimeZone.UTC).date
        return date >= minLdt.date && utcTimeMillis <= maxAllowedDateMillis
    }

    /**
     * Years come from the bounds in UTC, so a partly covered year stays selectable. With min at
     * 2024-06-15, 2024 is listed, though its days before June 15 are rejected.
     */
    override fun isSelectableYear(year: Int): Boolean {
        return year in minLdt.year..maxLdt.year
    }

}
