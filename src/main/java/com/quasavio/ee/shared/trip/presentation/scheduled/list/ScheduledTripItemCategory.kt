/*
 * Display data for a trip category row; the price may be absent.
 */
package com.quasavio.ee.shared.trip.presentation.scheduled.list

data class ScheduledTripItemCategory(
    val title: String,
    val price: String?,
)
