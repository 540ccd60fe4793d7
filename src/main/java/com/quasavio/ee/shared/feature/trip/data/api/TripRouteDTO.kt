/*
 * Holds a trip route decoded with kotlinx.serialization: a required route_points list of waypoints
 * plus two optional polyline strings, each defaulting to null when the key is absent.
 */
package com.quasavio.ee.shared.feature.trip.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class TripRouteDTO(
    @SerialName("route_points")
    val points: List<TripWaypointDTO>,
    @SerialName("planned_polyline")
    val plannedPolyline: String? = null,
    @SerialName("remaining_polyline")
    val remainingPolyline: String? = null,
)
