/*
 * Domain waypoint in which street and visited are non-null and only placeId may be absent.
 */
package com.quasavio.ee.shared.feature.trip.domain.model

data class RouteWaypoint(
    val id: Long,
    val lat: Double,
    val lng: Double,
    val street: String,
    val visited: Boolean,
    val placeId: String?,
    val order: Int,
) {
    companion object {
        /**
         * Long constant typed to match id.
         */
        const val UNKNOWN_ID = 0L
    }
}
