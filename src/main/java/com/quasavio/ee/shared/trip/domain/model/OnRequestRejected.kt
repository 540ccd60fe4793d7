/*
 * TripEvent whose single field is a trip id; data class equality compares it.
 */
package com.quasavio.ee.shared.trip.domain.model

data class OnRequestRejected(val tripId: Long): TripEvent
