/*
 * Trip list screen state: a loading flag, the trip rows, and a refresh callback that defaults to a
 * no-op.
 */
package com.quasavio.ee.shared.feature.trip.presentation

data class TripHistoryUiState(
    val loading: Boolean = false,
    val items: List<TripHistoryItemUiState> = emptyList(),
    val onListRefresh: () -> Unit = {}
)
