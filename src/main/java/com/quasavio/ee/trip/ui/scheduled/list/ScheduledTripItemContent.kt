package com.quasavio.ee.trip.ui.scheduled.list

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.quasavio.ee.shared.trip.presentation.scheduled.list.ScheduledTripItemUiState

class ScheduledTripItemContent(
    private val items: List<ScheduledTripItemUiState>,
) {
    /**
     * Draws the trip cell for the item at the given index.
     */
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // An index outside the list throws here, so the caller must keep it below the list size.
        val trip = items[index]
        TripCell(trip)
    }
}
