/*
 * TripEvent pairing a trip id with a flag telling whether it is scheduled.
 */
package com.quasavio.ee.shared.trip.domain.model

data class OnTripCreated(
    val tripId: Long,
    val scheduled: Boolean
) : TripEvent
