/*
 * Immutable settings for a trip route screen: an optional title, a waypoint cap that defaults to
 * five, placeholder keys for pickup and destination, and the starting waypoints, location and
 * active waypoint index.
 */
package com.quasavio.ee.shared.feature.location.presentation.trip_route

import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.feature.location.domain.model.Waypoint

data class TripRouteConfig(
    val customTitle: UiText?,
    val maxWaypointsCount: Int = 5,
    val pickupPlaceholderKey: String,
    val destinationPlaceholderKey: String,
    val initialWaypoints: List<Waypoint>,
    val initialLocation: LatLng?,
    val activeWaypointIndex: Int
) {
    /**
     * Keys that can be passed as pickupPlaceholderKey or destinationPlaceholderKey; the config
     * itself never checks the values it receives.
     */
    companion object {
        const val PLACEHOLDER_PICKUP_ADDRESS_KEY = "trip_route_placeholder_pickup"
        const val PLACEHOLDER_WHERE_TO_KEY = "trip_route_placeholder_where_to"
        const val PLACEHOLDER_DELIVER_TO_KEY = "trip_route_placeholder_deliver_to"
    }
}
