/*
 * TripEvent with a lone trip id field, compared by value as a data class.
 */
package com.quasavio.ee.shared.trip.domain.model

data class OnScheduledTripUnassigned(val tripId: Long) : TripEvent
