/*
 * Decodes a categories response with kotlinx.serialization: the root holds a queue id, global
 * settings, an optional fixed-price hash, route data and a list of categories, and each category
 * nests its info, settings, tariff, estimation and a queue of driver offers. Each @SerialName maps
 * a snake_case JSON key to a camelCase property. A property with a default may be missing and
 * becomes null, but one without a default must be present or decoding throws. These are plain
 * classes, so two instances are equal only if they are the same object.
 */
package com.quasavio.ee.shared.categories.data.api.dto

import com.quasavio.ee.shared.core.data.api.CurrencyDTO
import com.quasavio.ee.shared.core.data.api.model.LatLngDTO
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only settings and queue_id are required here, so a response with just those two decodes with
 * categories as null, which is not the same as an empty list.
 */
@Serializable
class CategoriesDTO(
    val settings: Settings,
    @SerialName("queue_id")
    val queueId: Long,
    @SerialName("fixprice_hash")
    val fixPriceHash: String? = null,
    @SerialName("route_data")
    val routeData: RouteData? = null,
    val categories: List<Category>? = null
) {
    companion object {
        /**
         * A compile-time constant, so its value 2 is inlined wherever it is read.
         */
        const val TYPE_DELIVERY = 2
    }

    /**
     * Both search flags are required, but the fixed-price flag may be missing, so it has three
     * states: true, false or null.
     */
    @Serializable
    class Settings(
        @SerialName("is_direct_request_enabled")
        val isDirectRequestEnabled: Boolean,
        @SerialName("is_autosearch_enabled")
        val isAutoSearchEnabled: Boolean,
        @SerialName("is_fixprice_enabled")
        val isFixPriceEnabled: Boolean? = null,
    )

    @Serializable
    class RouteData(
        val polyline: String? = null
    )

    /**
     * Only the info object is required, so a category can arrive with no tariff, settings,
     * estimation or queue.
     */
    @Serializable
    class Category(
        val category: CategoryInfo,
        val settings: CategorySettings? = null,
        val tariff: CategoryTariff? = null,
        val queue: List<QueueItem>? = null,
        val estimation: CategoryEstimation? = null
    )

    @Serializable
    class CategoryInfo(
        val id: Long,
        val flag: String,
        val title: String? = null,
        val description: String? = null,
        val position: Int
    )

    @Serializable
    class CategorySettings(
        @SerialName("is_autosearch_always_enabled")
        val isAutoSearchAlwaysEnabled: Boolean,
        @SerialName("is_deal_category")
        val isDealCategory: Boolean? = null,
        @SerialName("category_type")
        val categoryType: Int? = null
    )

    /**
     * fare_start, fare_km, time_tariff_minute, min_final_cost and currency are required, while the
     * fixed, full, starting-from and paid-wait prices are optional.
     */
    @Serializable
    class CategoryTariff(
        val id: Long,
        @SerialName("fare_start")
        val fareStart: Float,
        @SerialName("fare_km")
        val fareKm: Float,
        @SerialName("fare_paid_wait_time")
        val farePaidWaitTime: Float? = null,
        @SerialName("time_tariff_minute")
        val timeTariffMinute: Float,
        @SerialName("min_final_cost")
        val minFinalCost: Float,
        @SerialName("fixed_price")
        val fixedPrice: Float? = null,
        @SerialName("full_price")
        val fullPrice: Float? = null,
        @SerialName("starting_from")
        val startingFrom: Float? = null,
        val currency: CurrencyDTO
    )

    /**
     * An entry needs driver, vehicle, distance and tariff objects, but the distance value itself
     * may be null, so having the object does not guarantee a number.
     */
    @Serializable
    class QueueItem(
        val driver: Driver,
        val vehicle: Vehicle,
        @SerialName("taxi_company")
        val taxiCompany: TaxiCompany? = null,
        val distance: Distance,
        @SerialName("arriving_time_minutes")
        val arrivingTimeMinutes: ArrivingTimeMinutes? = null,
        val location: LatLngDTO? = null,
        val tariff: QueueTariff
    )

    @Serializable
    class Driver(
        val id: Long,
        val login: String,
        val name: String? = null,
        val photo: String? = null,
        val language: List<String>? = null,
        val favorited: Boolean? = null
    )

    @Serializable
    class Vehicle(
        val id: Long,
        val title: String? = null,
        val info: String? = null,
        @SerialName("number_plate")
        val numberPlate: String? = null,
        @SerialName("small_photo_url")
        val smallPhotoUrl: String? = null,
        @SerialName("large_photo_url")
        val largePhotoUrl: String? = null
    )

    @Serializable
    class TaxiCompany(
        val title: String? = null
    )

    @Serializable
    class Distance(
        val value: Float? = null
    )

    /**
     * Unlike Distance, value is required here: an object without it fails decoding, while leaving
     * out the whole object gives null in QueueItem.
     */
    @Serializable
    class ArrivingTimeMinutes(
        val value: Float
    )

    /**
     * Unlike CategoryTariff, this requires hour_tariff and the two booleans time_tariff_always_on
     * and min_final_cost_enabled, and it has no per-minute or paid-wait fare.
     */
    @Serializable
    class QueueTariff(
        val id: Long,
        @SerialName("fare_start")
        val fareStart: Float,
        @SerialName("fare_km")
        val fareKm: Float,
        @SerialName("hour_tariff")
        val hourTariff: Float,
        @SerialName("time_tariff_always_on")
        val timeTariffAlwaysOn: Boolean,
        @SerialName("min_final_cost")
        val minFinalCost: Float,
        @SerialName("min_final_cost_enabled")
        val minFinalCostEnabled: Boolean,
        @SerialName("fixed_price")
        val fixedPrice: Float? = null,
        @SerialName("full_price")
        val fullPrice: Float? = null,
        @SerialName("starting_from")
        val startingFrom: Float? = null,
        val currency: CurrencyDTO
    )

    @Serializable
    class CategoryEstimation(
        val time: Float? = null,
        @SerialName("average_time")
        val averageTime: Float? = null
    )
}
