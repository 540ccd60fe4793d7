/*
 * Gathers the inputs for creating a trip: category, queue and tariff choices, a draft flag, the
 * route waypoints in order, payment and contract options, and an optional scheduled time.
 */
package com.quasavio.ee.shared.trip.domain.model

import com.quasavio.ee.shared.core.domain.model.LatLng
import kotlinx.datetime.LocalDateTime

data class CreateTripParams(
    val queueId: Long?,
    val fixPriceHash: String?,
    val categoryId: Long?,
    val tariffId: Long?,
    val driverUsername: String?,
    val draft: Boolean,
    val waypoints: List<Waypoint>,
    val paymentMethodId: Int,
    val contractCompanyId: Long?,
    val contractGroupId: Long?,
    val useClientBonus: Boolean?,
    val partnerSource: String?,
    val comment: String?,
    val rideReasonData: RideReasonData?,
    val scheduleAt: LocalDateTime?,
) {
    /**
     * One stop on the route, pairing its coordinates with a required address and an optional place
     * id.
     */
    data class Waypoint(
        val latLng: LatLng,
        val address: String,
        val placeId: String?,
    )
}
