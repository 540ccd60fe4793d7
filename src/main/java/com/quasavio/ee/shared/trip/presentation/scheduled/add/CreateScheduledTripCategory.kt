/*
 * Pairs a category title with a price, both plain strings, empty by default.
 */
package com.quasavio.ee.shared.trip.presentation.scheduled.add

data class CreateScheduledTripCategory(
    val title: String = "",
    val price: String = "",
)
