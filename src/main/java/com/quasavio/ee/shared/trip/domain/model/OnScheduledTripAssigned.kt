/*
 * TripEvent carrying one trip id; equal instances share the same id.
 */
package com.quasavio.ee.shared.trip.domain.model

data class OnScheduledTripAssigned(val tripId: Long) : TripEvent
