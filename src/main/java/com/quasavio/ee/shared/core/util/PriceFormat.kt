/*
 * Formats Float prices to a fixed number of decimals, optionally dropping a fraction that is all
 * zeros or trimming trailing zeros; earned tokens use four decimals.
 */
package com.quasavio.ee.shared.core.util

import kotlin.text.Regex

fun Float.formatPrice(decimals: Int, removeTrailingZeros: Boolean = true): String {
    val formatted = this.formatFloat(decimals)
    return if (removeTrailingZeros) {
        // Only an all-zero fraction is removed: with separator "." and 2 decimals the suffix is
        // ".00", so "5.00" becomes "5" while "5.50" stays.
        formatted.removeSuffix(getDecimalSeparator().padEnd(decimals + 1, '0'))
    } else {
        formatted
    }
}

fun Float.formatPriceTrimmingZeros(decimals: Int): String {
    val value = formatPrice(decimals)

    if (!value.contains(getDecimalSeparator())) {
        return value
    }

    // The separator check above keeps zeros in whole numbers, so only fractional zeros are
    // trimmed, e.g. "5.50" becomes "5.5".
    return value.replace(regex = Regex("0*$"), replacement = "")
}

fun Float.formatEarnedTokens(): String = formatPriceTrimmingZeros(
    decimals = 4
)
