/*
 * Declares the marker type for events that TripRepository.events() emits.
 */
package com.quasavio.ee.shared.trip.domain.model

sealed interface TripEvent
