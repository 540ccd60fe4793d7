/*
 * Serializes waypoints as route_points plus an apply flag, whose JSON key is its Kotlin name
 * unchanged.
 */
package com.quasavio.ee.shared.feature.trip.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class ChangeRouteBodyDTO (

    @SerialName("route_points")
    val points: List<TripWaypointBodyDTO>,

    val apply: Boolean
)
