package com.quasavio.ee.trip.ui.scheduled.navigation

import com.quasavio.ee.shared.feature.location.domain.model.Waypoint
import com.quasavio.ee.shared.feature.location.presentation.trip_route.TripRouteConfig

class SharedViewModel {
    /**
     * Placeholders are passed as string resource names, not IDs; no actions by default.
     */
    var routeConfig: TripRouteConfig = TripRouteConfig(
        pickupPlaceHolderStringResName = "trip_route_placeholder_pickup",
        destinationPlaceHolderStringResName = "trip_route_placeholder_where_to",
        actions = emptyList(),
    )

    var waypointsResult: List<Waypoint> = emptyList()
}
