package com.quasavio.ee.trip.ui.scheduled.list

import com.quasavio.ee.shared.trip.presentation.scheduled.list.ScheduledTripItemUiState

/**
 * Ids must be unique within one list, because lazy lists reject duplicate keys.
 */
internal object ScheduledTripKeySelector : Function1<ScheduledTripItemUiState, String> {
    /**
     * Uses the trip id as the list item key.
     */
    override fun invoke(item: ScheduledTripItemUiState): String = item.id.toString()
}
