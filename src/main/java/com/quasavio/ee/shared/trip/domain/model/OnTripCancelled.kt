/*
 * TripEvent made of one trip id, with generated equals and copy.
 */
package com.quasavio.ee.shared.trip.domain.model

data class OnTripCancelled(val tripId: Long): TripEvent
