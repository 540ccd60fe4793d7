/*
 * Holds a route configuration and a waypoint list as plain mutable properties with no change
 * notification, so readers see whatever was last assigned.
 */
package com.quasavio.ee.trip.ui.scheduled.navigation

import com.quasavio.ee.shared.feature.location.domain.model.Waypoint
import com.quasavio.ee.shared.feature.location.presentation.trip_route.TripRouteConfig

class SharedViewModel {
    /**
     * Starts with no waypoints, no location and index 0.
     */
    var routeConfig: TripRouteConfig = TripRouteConfig(
        customTitle = null,
        pickupPlaceholderKey = "trip_route_placeholder_pickup",
        destinationPlaceholderKey = "trip_route_placeholder_where_to",
        initialWaypoints = emptyList(),
        initialLocation = null,
        activeWaypointIndex = 0,
    )

    var waypointsResult: List<Waypoint> = emptyList()
}
