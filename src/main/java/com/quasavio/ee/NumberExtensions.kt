/*
 * Rounds a Double to a fixed number of decimal places as a BigDecimal.
 */
package com.quasavio.ee

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * BigDecimal(this) keeps the double's exact binary value, so 2.675 (stored just below) rounds to
 * 2.67 at two places; exact ties go to the even digit, and NaN or infinity throws
 * NumberFormatException.
 */
fun Double.roundToBD(places: Int): BigDecimal = BigDecimal(this).setScale(places, RoundingMode.HALF_EVEN)
