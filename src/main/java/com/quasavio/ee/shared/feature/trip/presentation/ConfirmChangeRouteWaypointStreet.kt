/*
 * Selector function that returns a route waypoint's street as a CharSequence, with no other
 * transformation.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import com.quasavio.ee.shared.feature.trip.domain.model.RouteWaypoint

private object ConfirmChangeRouteWaypointStreet : (RouteWaypoint) -> CharSequence {
    override fun invoke(waypoint: RouteWaypoint): CharSequence {
        return waypoint.street
    }
}
