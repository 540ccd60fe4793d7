/*
 * Holds one Float value, so a minute count can carry fractions.
 */
package com.quasavio.ee.data.entity

data class ArrivingTimeMinutesEntity(
    val value: Float,
)
