/*
 * Describes the JSON request body for creating a trip, serialized with kotlinx.serialization. The
 * top-level class nests classes for the task, search settings, client app details, route points,
 * payment conditions and an optional ride reason. SerialName annotations map the Kotlin property
 * names to snake_case JSON keys. The classes hold data only, with no logic or shared state.
 */
package com.quasavio.ee.shared.trip.data.api.dto

import com.quasavio.ee.shared.core.data.api.model.UnquotedStringSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class CreateTripBodyDTO(
    val task: Task,
    val search: Search,
    val client: Client,
    @SerialName("route_points")
    val routePoints: List<RoutePoint>,
    val conditions: Conditions,
    @SerialName("ride_reason")
    val rideReason: RideReason? = null,
) {

    companion object {
        // Values for [Search.method].
        const val SEARCH_METHOD_DIRECT = 0
        const val SEARCH_METHOD_AS = 1
        const val SEARCH_METHOD_AS_DRAFT = 2
    }

    @Serializable
    class Task(
        @SerialName("queue_id")
        val queueId: Long? = null,
        @SerialName("fixprice_hash")
        val fixPriceHash: String? = null,
        @SerialName("tariff_id")
        val tariffId: Long? = null,
        @SerialName("partner_source")
        val partnerSource: String? = null,
        val comment: String? = null,
        val schedule: Schedule? = null,
    )

    @Serializable
    class Schedule(
        val enabled: Boolean,
        val date: String,
    )

    /**
     * The instant and method parameters have no defaults, so callers must always supply them, and
     * method is expected to take one of the companion constants.
     */
    @Serializable
    class Search(
        @SerialName("app_category_id")
        val appCategoryId: Long? = null,
        @SerialName("driver_username")
        val driverUsername: String? = null,
        val instant: Boolean,
        val method: Int,
    )

    /**
     * The contractCompanyId property is written under the key company_id, so its Kotlin name and
     * its JSON key differ.
     */
    @Serializable
    class Client(
        @SerialName("app_platform")
        val appPlatform: String,
        @SerialName("app_platform_version")
        val appPlatformVersion: String,
        @SerialName("app_version")
        val appVersion: String,
        @SerialName("company_id")
        val contractCompanyId: Long? = null,
        @SerialName("contract_group_id")
        val contractGroupId: Long? = null,
        @SerialName("is_client_wants_apply_bonus")
        val applyClientBonus: Boolean? = null,
    )

    /**
     * Coordinates are kept as strings and encoded through UnquotedStringSerializer rather than the
     * default string serializer; placeId has no default, so it must be passed explicitly even when
     * null.
     */
    @Serializable
    class RoutePoint(
        @Serializable(with = UnquotedStringSerializer::class) val lat: String,
        @Serializable(with = UnquotedStringSerializer::class) val lng: String,
        val address: String,
        @SerialName("place_id")
        val placeId: String?,
    )

    @Serializable
    class Conditions(
        @SerialName("payment_method")
        val paymentMethod: List<Int>,
    )

    @Serializable
    class RideReason(
        val id: Long,
        val comment: String? = null,
    )
}
