package com.quasavio.ee.shared.core.util

/**
 * The receiver forms of [formatString] and [formatFloat] that callers also use.
 */
fun String.formatString(args: List<Any>): String = formatString(this, args)

fun String.formatFloat(value: Float): String = formatFloat(this, value)

fun Float.formatFloat(decimals: Int): String = formatFloat(this, decimals)
