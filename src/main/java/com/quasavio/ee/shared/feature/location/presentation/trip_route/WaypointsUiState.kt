/*
 * Holds the ordered list of waypoint rows, which is empty by default.
 */
package com.quasavio.ee.shared.feature.location.presentation.trip_route

data class WaypointsUiState(
    val waypoints: List<WaypointUiModel> = emptyList(),
)
