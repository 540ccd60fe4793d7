/*
 * TripEvent holding just one trip id, so two instances match when ids match.
 */
package com.quasavio.ee.shared.trip.domain.model

data class OnRequestTimeout(val tripId: Long) : TripEvent
