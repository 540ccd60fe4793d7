/*
 * Wraps String.format and UUID generation, and formats with the default locale.
 */
package com.quasavio.ee.shared.core.util

import java.util.UUID

fun formatString(format: String, args: List<Any>): String {
    return String.format(format, *args.toTypedArray())
}


fun formatDouble(format: String, value: Double): String {
    return String.format(format, value)
}

fun formatFloat(format: String, value: Float): String {
    return String.format(format, value)
}
/**
 * Builds the pattern from decimals: 2 gives %.2f, so 3.14159 prints as 3.14.
 */
fun formatFloat(value: Float, decimals: Int): String = formatFloat("%.${decimals}f", value)

fun randomUUID(): String = UUID.randomUUID().toString()
