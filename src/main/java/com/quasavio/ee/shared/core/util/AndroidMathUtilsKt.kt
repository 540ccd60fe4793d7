/*
 * Converts numbers to text and back, using the default locale for parsing and for the decimal
 * separator.
 */
package com.quasavio.ee.shared.core.util

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

/**
 * Rounds from the exact binary value, so 0.125 with 2 decimals gives 0.12.
 */
fun Double.toStringExpanded(decimals: Int): String =
    BigDecimal(this)
        .setScale(decimals, RoundingMode.HALF_EVEN)
        .toPlainString()

/**
 * Text that cannot be parsed from its start returns null instead of throwing.
 */
fun String.parseFloatWithLocale(): Float? = runCatching { DecimalFormat.getNumberInstance().parse(this)?.toFloat() }.getOrNull()

fun getDecimalSeparator(): String = DecimalFormatSymbols.getInstance().decimalSeparator.toString()
