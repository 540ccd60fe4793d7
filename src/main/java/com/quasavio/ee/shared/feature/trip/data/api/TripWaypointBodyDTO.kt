/*
 * Serializable waypoint body that maps snake_case keys onto properties; coordinates are strings
 * handled by a custom serializer, place, address and visit flag may be null, and order is
 * required.
 */
package com.quasavio.ee.shared.feature.trip.data.api

import com.quasavio.ee.shared.core.data.api.model.UnquotedStringSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class TripWaypointBodyDTO(
    @Serializable(with = UnquotedStringSerializer::class)
    val lat: String,
    @Serializable(with = UnquotedStringSerializer::class)
    val lng: String,
    @SerialName("place_id")
    val placeId: String?,
    val address: String?,
    @SerialName("is_visited")
    val isVisited: Boolean?,
    val order: Int
)
