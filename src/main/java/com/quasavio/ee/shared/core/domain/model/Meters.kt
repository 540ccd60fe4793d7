/*
 * Wraps a whole number of meters and converts to and from kilometers.
 */
package com.quasavio.ee.shared.core.domain.model

import kotlin.math.roundToInt

@JvmInline
value class Meters(val value: Int) {
    companion object {
        fun ofKm(km: Int): Meters = Meters(km * 1000)
        /**
         * Rounds to the nearest meter, so 0.0006f km becomes Meters(1).
         */
        fun ofKm(km: Float): Meters = Meters((km * 1000f).roundToInt())
    }

    val km: Float
        get() = value / 1000f

    override fun toString(): String = "${value}m"
}
