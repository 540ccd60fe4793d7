/*
 * Holds a route's waypoints plus optional planned and remaining polyline strings.
 */
package com.quasavio.ee.shared.feature.trip.domain.model

data class TripRoute(
    val waypoints: List<RouteWaypoint>,
    val plannedPolyline: String?,
    val remainingPolyline: String?,
)
