package com.quasavio.ee.shared.core.util

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

object DateUtils {
    /**
     * Reads digits at fixed offsets 0-4, 5-7 and 8-10. A shorter string, a non-digit field or an
     * impossible date throws.
     */
    fun parseDate(source: String?): LocalDate? {
        if (source == null || source.isEmpty()) return null
        val year = source.substring(0, 4).toInt()
        val month = source.substring(5, 7).toInt()
        val day = source.substring(8, 10).toInt()
        return LocalDate(year = year, month = month, day = day)
    }

    fun parseDateTime(source: String?): LocalDateTime? {
        if (source == null || source.isEmpty()) return null

        val year = source.substring(0, 4).toInt()
        val month = source.substring(5, 7).toInt()
        val day = source.substring(8, 10).toInt()
        // Time fields are read only when long enough: 16+ characters add hour and minute, 19+ add
        // seconds, and anything after is ignored. A 10-character string gives midnight.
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
