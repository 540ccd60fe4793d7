/*
 * Immutable state for a trip-details screen; by default nothing is loading, details, tips and
 * alert are absent, and the delete handler does nothing.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import com.quasavio.ee.shared.core.presentation.alert.AlertUiState
import com.quasavio.ee.shared.trip.presentation.tips.TipsUiState

data class TripHistoryDetailsUiState(
    val loading: Boolean = false,
    val details: TripHistoryDetailsUiModel? = null,
    val tipsState: TipsUiState? = null,
    val alertUiState: AlertUiState? = null,
    val onDeleteTripClick: () -> Unit = {}
)
