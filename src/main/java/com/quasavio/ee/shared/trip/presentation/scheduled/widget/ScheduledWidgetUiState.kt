/*
 * Widget state whose bookings count is always the size of tripIds.
 */
package com.quasavio.ee.shared.trip.presentation.scheduled.widget

data class ScheduledWidgetUiState(
    val tripIds: List<Long> = emptyList(),
    val onClick: () -> Unit = {},
) {
    val bookingsCount: Int
        get() = tripIds.size
}
