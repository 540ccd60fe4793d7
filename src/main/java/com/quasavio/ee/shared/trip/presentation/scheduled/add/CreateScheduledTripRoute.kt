/*
 * Holds waypoints, empty by default, and a nullable line string, null unless supplied.
 */
package com.quasavio.ee.shared.trip.presentation.scheduled.add

import com.quasavio.ee.shared.trip.domain.model.ScheduledAddress

import kotlin.collections.emptyList

data class CreateScheduledTripRoute(
    val waypoints: List<ScheduledAddress> = emptyList(),
    val line: String? = null
)
