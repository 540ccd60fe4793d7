/*
 * Rounds a Double to a given number of decimals: 2.456 rounded to 2 decimals becomes 245.6, rounds
 * to 246, then divides back to 2.46.
 */
package com.quasavio.ee.shared.core.util

object MathUtils {

    fun Double.round(decimals: Int): Double {
        var multiplier = 1.0
        repeat(decimals) { multiplier *= 10 }
        return kotlin.math.round(this * multiplier) / multiplier
    }

}
