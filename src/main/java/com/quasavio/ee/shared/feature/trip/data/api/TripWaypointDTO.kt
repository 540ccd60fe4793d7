/*
 * Serializable wire shape of a trip waypoint, with snake_case JSON keys mapped to camelCase
 * properties.
 */
package com.quasavio.ee.shared.feature.trip.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing address, is_visited or place_id keys decode as null.
 */
@Serializable
class TripWaypointDTO(
    val id: Long,
    val lat: Double,
    val lng: Double,
    val address: String? = null,
    @SerialName("is_visited") val isVisited: Boolean? = null,
    @SerialName("place_id") val placeId: String? = null,
    val order: Int
)
