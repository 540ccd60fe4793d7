/*
 * Parses fixed-position date strings, formats dates and times for display and for the API, and
 * shifts wall-clock values between time zones. Display formatters zero-pad numeric fields and take
 * month and weekday names from the default locale's DateFormatSymbols. toUTCApiValue goes through
 * atUTC and changeTimeZone before toApiValue, so it expects a value in the system zone. Helpers
 * called without a zone use the system default zone at the time of the call.
 */
package com.quasavio.ee.shared.core.util

import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.todayIn
import kotlinx.datetime.until

object DateUtils {
    /**
     * Reads year, month and day by fixed position, so the input needs at least 10 characters laid
     * out as yyyy-MM-dd. The characters at indices 4 and 7 are never checked. Only null or empty
     * input gives null; shorter or non-numeric text throws.
     */
    fun parseDate(source: String?): LocalDate? {
        if (source == null || source.isEmpty()) return null
        val year = source.substring(0, 4).toInt()
        val month = source.substring(5, 7).toInt()
        val day = source.substring(8, 10).toInt()
        return LocalDate(year, month, day)
    }

    fun parseDateTime(source: String?): LocalDateTime? {
        if (source == null || source.isEmpty()) return null

        val year = source.substring(0, 4).toInt()
        val month = source.substring(5, 7).toInt()
        val day = source.substring(8, 10).toInt()
        // Time fields depend on length. Under 16 characters gives midnight, 16 to 18 characters
        // read hours and minutes, and 19 or more also read seconds. Anything after index 19, such
        // as a fraction or a zone suffix, is ignored.
        val hour = if (source.length >= 16) source.substring(11, 13).toInt() else 0
        val minute = if (source.length >= 16) source.substring(14, 16).toInt() else 0
        val second = if (source.length >= 19) source.substring(17, 19).toInt() else 0

        return LocalDateTime(
            year = year,
            monthNumber = month,
            dayOfMonth = day,
            hour = hour,
            minute = minute,
            second = second
        )
    }
}

fun LocalDateTime.formatDDMMMMYYYY(): String =
    date.formatDDMMMMYYYY()

fun LocalDateTime.formatHHMM(): String =
    time.formatHHMM()

fun LocalDateTime.formatDDMMMMYYYYHHMM(): String =
    "${date.formatDDMMMMYYYY()} ${time.formatHHMM()}"

/**
 * The year is padded to only two digits, so four-digit years print unchanged.
 */
fun LocalDateTime.formatDDMMYYYYHHMM(): String =
    "${dayOfMonth.toString().padStart(2, '0')}" +
            "-${monthNumber.toString().padStart(2, '0')}" +
            "-${year.toString().padStart(2, '0')}" +
            " ${hour.toString().padStart(2, '0')}" +
            ":${minute.toString().padStart(2, '0')}"

/**
 * The month name follows the device locale: day 3 prints as "03", then the full month name, then
 * the year.
 */
fun LocalDate.formatDDMMMMYYYY(): String =
    "${dayOfMonth.toString().padStart(2, '0')} ${getLocalizedMonthName(monthNumber)} ${
        year.toString().padStart(2, '0')
    }"

fun LocalDate.formatDDMMYYYY(): String =
    "${dayOfMonth.toString().padStart(2, '0')}" +
            "-${monthNumber.toString().padStart(2, '0')}" +
            "-${year.toString().padStart(2, '0')}"

fun LocalDate.formatYYYYMMDD(): String =
    "${year.toString().padStart(2, '0')}" +
            "-${monthNumber.toString().padStart(2, '0')}" +
            "-${dayOfMonth.toString().padStart(2, '0')}"

/**
 * The day is not padded and is followed by a dot, so day 5 prints as "5." before the short month
 * name.
 */
fun LocalDate.formatEEEDMMM(): String = "${getLocalizedDayShort(dayOfWeek.isoDayNumber)} " +
        "$dayOfMonth. ${getLocalizedMonthNameShort(monthNumber)}"

fun LocalTime.formatHHMM(): String =
    "${hour.toString().padStart(2, '0')}" +
            ":${minute.toString().padStart(2, '0')}"

/**
 * Writes seconds with no fraction or zone suffix, and the year is not padded.
 */
fun LocalDateTime.toApiValue(): String =
    "${year}" +
            "-${monthNumber.toString().padStart(2, '0')}" +
            "-${dayOfMonth.toString().padStart(2, '0')}" +
            "T${hour.toString().padStart(2, '0')}" +
            ":${minute.toString().padStart(2, '0')}" +
            ":${second.toString().padStart(2, '0')}"

/**
 * Treats the value as system-zone time. In a zone two hours ahead of UTC, 14:30:00 becomes
 * T12:30:00.000Z. The milliseconds are always written as zero.
 */
fun LocalDateTime.toUTCApiValue(): String {
    return "${this.atUTC().toApiValue()}.000Z"
}

/**
 * Reads the wall-clock value as a moment in fromTimeZone and returns it as seen in toTimeZone. By
 * default it converts UTC into the system zone.
 */
fun LocalDateTime.changeTimeZone(
    fromTimeZone: TimeZone = TimeZone.UTC,
    toTimeZone: TimeZone = TimeZone.currentSystemDefault(),
): LocalDateTime =
    this.toInstant(fromTimeZone).toLocalDateTime(toTimeZone)

fun LocalDateTime.atUTC(): LocalDateTime =
    this.changeTimeZone(
        fromTimeZone = TimeZone.currentSystemDefault(),
        toTimeZone = TimeZone.UTC,
    )

fun getCurrentLocalDate(
    timeZone: TimeZone = TimeZone.currentSystemDefault()
): LocalDate =
    Clock.System.todayIn(timeZone)

fun getCurrentLocalDateTime(
    timeZone: TimeZone = TimeZone.currentSystemDefault()
): LocalDateTime =
    Clock.System.now().toLocalDateTime(timeZone)

/**
 * Compares against today in the system default zone, as isTomorrow does.
 */
fun LocalDate.isToday() =
    this == getCurrentLocalDate()

fun LocalDate.isTomorrow() =
    this == getCurrentLocalDate().plus(1, DateTimeUnit.DAY)

/**
 * Both values are placed in the same zone before measuring, so across a daylight-saving jump the
 * result counts elapsed hours, not the clock difference. Partial hours are cut off: 90 minutes
 * gives 1. An earlier other gives a negative count.
 */
fun LocalDateTime.hoursUntil(
    other: LocalDateTime,
    timeZone: TimeZone = TimeZone.currentSystemDefault()
): Int {
    val thisInstant = toInstant(timeZone)
    val otherInstant = other.toInstant(timeZone)
    return thisInstant.until(otherInstant, DateTimeUnit.HOUR, timeZone).toInt()
}

/**
 * Works like hoursUntil but counts whole milliseconds and keeps the Long.
 */
fun LocalDateTime.millisUntil(
    other: LocalDateTime,
    timeZone: TimeZone = TimeZone.currentSystemDefault()
): Long {
    val thisInstant = toInstant(timeZone)
    val otherInstant = other.toInstant(timeZone)
    return thisInstant.until(otherInstant, DateTimeUnit.MILLISECOND, timeZone)
}

/**
 * Month (1-12) and ISO day (1 = Monday) names in the device's language.
 */
fun getLocalizedMonthName(month: Int): String =
    java.text.DateFormatSymbols.getInstance().months[month - 1]

/**
 * The symbol arrays are zero-based, so month 1 reads index 0, and a month below 1 throws.
 */
fun getLocalizedMonthNameShort(month: Int): String =
    java.text.DateFormatSymbols.getInstance().shortMonths[month - 1]

/**
 * shortWeekdays is indexed from Sunday as 1 to Saturday as 7, with index 0 empty. isoDayNumber % 7
 * + 1 maps ISO Monday (1) to 2 and ISO Sunday (7) to 1.
 */
fun getLocalizedDayShort(isoDayNumber: Int): String =
    java.text.DateFormatSymbols.getInstance().shortWeekdays[isoDayNumber % 7 + 1]
