/*
 * Pairs a route point's address text with its coordinates; ScheduledTrip keeps a list of them.
 */
package com.quasavio.ee.shared.trip.domain.model

import com.quasavio.ee.shared.core.domain.model.LatLng

data class Waypoint(
    val address: String,
    val latLng: LatLng
) {
    companion object {
        const val ADDRESS_UNKNOWN = "Unknown"
    }
}
