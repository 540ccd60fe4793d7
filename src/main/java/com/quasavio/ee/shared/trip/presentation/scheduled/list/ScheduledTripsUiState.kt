/*
 * Whole-screen state for the scheduled trip list. Because every field has a default, a bare
 * constructor yields a non-loading empty list with no alert or sheet.
 */
package com.quasavio.ee.shared.trip.presentation.scheduled.list

import com.quasavio.ee.shared.core.presentation.alert.AlertUiState
import com.quasavio.ee.shared.core.presentation.bottomsheet.InfoBottomSheetUiState

data class ScheduledTripsUiState(
    val loading: Boolean = false,
    val items: List<ScheduledTripItemUiState> = emptyList(),
    val alertState: AlertUiState? = null,
    val infoSheetState: InfoBottomSheetUiState? = null,
)
