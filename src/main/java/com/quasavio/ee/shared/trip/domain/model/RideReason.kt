/*
 * Immutable value pairing a numeric id with a non-null title string.
 */
package com.quasavio.ee.shared.trip.domain.model

data class RideReason(
    val id: Long,
    val title: String
)
