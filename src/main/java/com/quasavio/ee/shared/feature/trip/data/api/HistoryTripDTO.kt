/*
 * Holds one past trip as decoded from JSON with kotlinx.serialization. The top-level class needs a
 * Task, and every other section (company, rating, vehicle, driver, tariff, currency, options,
 * category, tokens) may be missing, in which case it becomes null. The nested classes only hold
 * values and have no behaviour. @SerialName maps snake_case JSON keys onto camelCase properties.
 */
package com.quasavio.ee.shared.feature.trip.data.api

import com.quasavio.ee.shared.core.data.api.CurrencyDTO
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class HistoryTripDTO(
    val task: Task,

    @SerialName("taxi_company")
    val taxiCompany: TaxiCompany? = null,

    @SerialName("task_rating")
    val rating: Rating? = null,
    val vehicle: Vehicle? = null,
    val driver: Driver? = null,
    val tariff: Tariff? = null,
    val currency: CurrencyDTO? = null,
    val options: Options? = null,
    val category: Category? = null,
    val tokens: Tokens? = null
) {
    /**
     * Only id has no default, so a task object without it fails to decode, while the other missing
     * fields become null. Dates and times stay raw strings, so any parsing happens after decoding.
     */
    @Serializable
    class Task(
        val id: Long,
        val state: String? = null,

        @SerialName("start_address")
        val startAddress: String? = null,

        @SerialName("destination_address")
        val endAddress: String? = null,

        @SerialName("map_picture_url")
        val mapPictureUrl: String? = null,

        val price: Float? = null,
        val date: String? = null,

        @SerialName("start_time")
        val startTime: String? = null,

        @SerialName("finish_time")
        val finishTime: String? = null,

        @SerialName("payment_method_id")
        val paymentMethodId: Int? = null,

        val tips: Float? = null
    )

    @Serializable
    class TaxiCompany(
        val title: String? = null
    )

    @Serializable
    class Vehicle(
        val title: String? = null,

        @SerialName("number_plate")
        val numberPlate: String? = null,

        @SerialName("small_photo_url")
        val smallPhotoUrl: String? = null,

        @SerialName("large_photo_url")
        val largePhotoUrl: String? = null
    )

    /**
     * As in Task, id has no default and must be present whenever a driver object is sent. The JSON
     * key "favorited" fills favorite.
     */
    @Serializable
    class Driver(
        val id: Long,

        val name: String? = null,
        val phone: String? = null,

        @SerialName("photo_url")
        val photoUrl: String? = null,
        @SerialName("license_nr")
        val licenseNr: String? = null,
        @SerialName("favorited")
        val favorite: Boolean? = null
    )

    @Serializable
    class Tariff(
        val fareStart: Float? = null,
        val fareKm: Float? = null,
        val fareWaitingHour: Float? = null
    )

    /**
     * The tipping deadline is kept as an unparsed string.
     */
    @Serializable
    class Options(
        @SerialName("tips_available_until_at")
        val tippingAllowedUntil: String? = null
    )

    @Serializable
    class Rating(
        val rated: Boolean? = null,
        val score: Int? = null,
        @SerialName("can_rate")
        val canRate: Boolean? = null
    )

    @Serializable
    class Category(
        val title: String? = null,
        val flag: String? = null
    )

    @Serializable
    class Tokens(
        val amount: Float? = null
    )
}
