/*
 * Selector function that maps a route waypoint to its street, returned unchanged as a
 * CharSequence.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import com.quasavio.ee.shared.feature.trip.domain.model.RouteWaypoint

private object ChangeRouteWaypointStreet : (RouteWaypoint) -> CharSequence {
    override fun invoke(waypoint: RouteWaypoint): CharSequence {
        return waypoint.street
    }
}
