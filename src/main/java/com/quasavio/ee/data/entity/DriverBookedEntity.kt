/*
 * Holds one required Long, booking_expires_after, which can never be null.
 */
package com.quasavio.ee.data.entity

data class DriverBookedEntity(
    val booking_expires_after: Long
)
