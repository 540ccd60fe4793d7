/*
 * Converts a scheduled trip from the API into the domain model. Blank strings become null, and a
 * null waypoint list becomes an empty route. A blank or missing address becomes ADDRESS_UNKNOWN,
 * and a missing currency or code leaves the currency null. Instant.parse throws on a malformed
 * scheduledAt, so such a trip fails to map.
 */
package com.quasavio.ee.shared.trip.data.mapper

import com.quasavio.ee.shared.core.data.mapper.toLatLng
import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.payment.data.mapper.toPaymentMethodTypeId
import com.quasavio.ee.shared.trip.data.api.dto.ScheduledTripDTO
import com.quasavio.ee.shared.trip.domain.model.Category
import com.quasavio.ee.shared.trip.domain.model.CategoryDriver
import com.quasavio.ee.shared.trip.domain.model.ScheduledTrip
import com.quasavio.ee.shared.trip.domain.model.TripSource
import com.quasavio.ee.shared.trip.domain.model.Waypoint
import kotlinx.datetime.Instant

fun ScheduledTripDTO.toScheduledTrip(): ScheduledTrip =
    ScheduledTrip(
        id = order.id,
        source = when (order.sourceId) {
            // Source ids other than these three default to TripSource.App, the same result as the
            // client-app id.
            ScheduledTripDTO.SOURCE_CLIENT_APP -> TripSource.App
            ScheduledTripDTO.SOURCE_DISPATCHER -> TripSource.Dispatcher
            ScheduledTripDTO.SOURCE_STREET -> TripSource.Street
            else -> TripSource.App
        },
        category = if (client.categoryId != null || car != null || scheduledDriver != null) {
            // A category is built whenever any of categoryId, car or scheduledDriver is present,
            // so a trip with only a car still gets one. In that case a missing categoryId becomes
            // ID_UNKNOWN, while the queue id is always QUEUE_ID_UNKNOWN and the currency is always
            // Currency.none.
            Category(
                client.categoryId ?: Category.ID_UNKNOWN,
                Category.QUEUE_ID_UNKNOWN,
                null,
                null,
                client.categoryTitle,
                if (car != null || scheduledDriver != null) {
                    // The driver object is created whenever car or scheduledDriver is present,
                    // even if every field in it is blank and so ends up null.
                    CategoryDriver(
                        name = scheduledDriver?.name?.takeIf { it.isNotBlank() },
                        avatarUrl = scheduledDriver?.photo?.takeIf { it.isNotBlank() },
                        carNumber = car?.number?.takeIf { it.isNotBlank() },
                        carMark = car?.mark?.takeIf { it.isNotBlank() },
                        carModel = car?.model?.takeIf { it.isNotBlank() },
                    )
                } else {
                    null
                },
                null,
                null,
                Currency.none,
            )
        } else {
            null
        },
        scheduledAt = Instant.parse(scheduleData.scheduledAt),
        price = order.price,
        currency = order.currency?.code?.let { Currency.forCodeOrNull(it) },
        paymentTypeId = order.paymentMethodId?.toPaymentMethodTypeId(),
        comment = order.comment?.takeIf { it.isNotBlank() },
        routePoints = waypoints.orEmpty().map { waypoint ->
            Waypoint(
                latLng = waypoint.location.toLatLng(),
                address = waypoint.address.full?.takeIf { it.isNotBlank() } ?: Waypoint.ADDRESS_UNKNOWN,
            )
        },
        routePolyline = order.polyline,
    )
