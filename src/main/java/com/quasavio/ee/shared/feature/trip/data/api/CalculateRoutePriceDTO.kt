/*
 * Serializes a list of trip waypoints to JSON under the key route_points.
 */
package com.quasavio.ee.shared.feature.trip.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class CalculateRoutePriceDTO (
    @SerialName("route_points")
    val points: List<TripWaypointBodyDTO>,
)
