/*
 * TripEvent value that carries only a trip id and compares by value.
 */
package com.quasavio.ee.shared.trip.domain.model

data class OnRefreshScheduledTrips(val tripId: Long): TripEvent
