/*
 * Models a scheduled trip for kotlinx.serialization as nested order, client, schedule, waypoint,
 * car and driver records, with @SerialName mapping snake_case keys.
 */
package com.quasavio.ee.shared.trip.data.api.dto

import com.quasavio.ee.shared.core.data.api.CurrencyDTO
import com.quasavio.ee.shared.core.data.api.model.LatLngDTO
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if order, client or scheduleData is absent, since they have no defaults; the
 * other three become null when missing.
 */
@Serializable
class ScheduledTripDTO(
    val order: Order,
    val client: Client,
    @SerialName("schedule_data")
    val scheduleData: ScheduleData,
    val waypoints: List<Waypoint>? = null,
    val car: Car? = null,
    @SerialName("scheduled_driver")
    val scheduledDriver: ScheduledDriver? = null,
) {

    /**
     * Only id is required; each other field falls back to null.
     */
    @Serializable
    class Order(
        val id: Long,
        @SerialName("source_id")
        val sourceId: Int? = null,
        @SerialName("payment_method_id")
        val paymentMethodId: Int? = null,
        val price: Float? = null,
        val currency: CurrencyDTO? = null,
        val comment: String? = null,
        val polyline: String? = null,
    )

    @Serializable
    class Client(
        @SerialName("category_id")
        val categoryId: Long? = null,
        @SerialName("category_title")
        val categoryTitle: String? = null,
    )

    /**
     * scheduledAt stays a raw string, so no date format is checked at this level.
     */
    @Serializable
    class ScheduleData(
        @SerialName("scheduled_at")
        val scheduledAt: String,
    )

    /**
     * The waypoint list may be null, but each waypoint needs both location and address.
     */
    @Serializable
    class Waypoint(
        val location: LatLngDTO,
        val address: Address,
    ) {
        @Serializable
        class Address(
            val full: String? = null,
        )
    }

    @Serializable
    class Car(
        val number: String? = null,
        val mark: String? = null,
        val model: String? = null,
    )

    @Serializable
    class ScheduledDriver(
        val name: String? = null,
        val photo: String? = null,
    )

    /**
     * Order.sourceId is a plain Int, so nothing here limits it to these codes.
     */
    companion object {
        const val SOURCE_CLIENT_APP = 0
        const val SOURCE_DISPATCHER = 1
        const val SOURCE_STREET = 2
    }
}
