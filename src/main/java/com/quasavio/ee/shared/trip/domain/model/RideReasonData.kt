/*
 * Holds a reason as a Long id together with a comment that may be null.
 */
package com.quasavio.ee.shared.trip.domain.model

data class RideReasonData(
    val reason: Long,
    val comment: String?
)
