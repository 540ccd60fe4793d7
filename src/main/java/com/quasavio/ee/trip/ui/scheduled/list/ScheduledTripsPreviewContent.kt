package com.quasavio.ee.trip.ui.scheduled.list

import androidx.compose.runtime.Composable
import com.quasavio.ee.shared.trip.presentation.scheduled.list.ScheduledTripItemUiState

/**
 * Only trips is passed, so every other ScheduledTripsList parameter keeps its default.
 */
internal class ScheduledTripsPreviewContent(
    private val trips: List<ScheduledTripItemUiState>,
) {
    /**
     * Preview content: the scheduled trips list with the given trips.
     */
    @Composable
operator fun invoke(){ScheduledTripsList(
        trips = trips,
    )}
}
