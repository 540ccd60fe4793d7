/*
 * Carries a required dateTimeMs value and a waypoint list that defaults to empty.
 */
package com.quasavio.ee.shared.trip.presentation.scheduled.add

import com.quasavio.ee.shared.trip.domain.model.ScheduledAddress

import kotlin.collections.emptyList

data class CreateScheduledTripConfig(
    val dateTimeMs: Long,
    val waypoints: List<ScheduledAddress> = emptyList()
)
