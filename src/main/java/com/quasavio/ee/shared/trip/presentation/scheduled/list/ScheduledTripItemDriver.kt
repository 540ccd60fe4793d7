/*
 * Display data for an assigned driver; the avatar URL may be missing.
 */
package com.quasavio.ee.shared.trip.presentation.scheduled.list

data class ScheduledTripItemDriver(
    val avatarUrl: String?,
    val name: String,
    val carInfo: String
)
