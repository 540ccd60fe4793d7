/*
 * Screen state for an active trip, where the addresses are computed from the ordered waypoint list
 * each time they are read.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import com.quasavio.ee.shared.feature.trip.domain.model.RouteWaypoint

data class ActiveTripUiState(
    val waypoints: List<RouteWaypoint> = emptyList(),
    val routeLine: String? = null,
    val tokens: String? = null,
    val onTokensClick: (() -> Unit)? = null
) {
    val pickupAddress: String get() = waypoints.firstOrNull()?.street ?: ""
    /**
     * With fewer than two waypoints, e.g. pickup only, the destination is null instead of
     * repeating the pickup street.
     */
    val destinationAddress: String? get() = if (waypoints.size < 2) null else waypoints.last().street
    val waypointsCount: Int get() = waypoints.size
}
