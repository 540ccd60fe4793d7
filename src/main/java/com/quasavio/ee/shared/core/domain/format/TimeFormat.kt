/*
 * Turns a millisecond duration into clock text, MM:SS, with an unpadded H: prefix only when at
 * least one hour.
 */
package com.quasavio.ee.shared.core.domain.format

public object TimeFormat {

    fun formatTime(durationMs: Long): String {
        val hours = durationMs / 3600000L
        val afterSubtractingHours = durationMs % 3600000L
        val minutes = afterSubtractingHours / 60000L
        val afterSubtractingMinutes = afterSubtractingHours % 60000L
        val seconds = afterSubtractingMinutes / 1000L

        // For 3725000 ms: hours 1, minutes 2, seconds 5, giving 1:02:05; for 65000 ms, 01:05.
        // Leftover milliseconds are dropped.
        return buildString {
            if (hours > 0) {
                append(hours).append(':')
            }
            if (minutes < 10) {
                append('0')
            }
            append(minutes).append(':')
            if (seconds < 10) {
                append('0')
            }
            append(seconds)
        }
    }
}
