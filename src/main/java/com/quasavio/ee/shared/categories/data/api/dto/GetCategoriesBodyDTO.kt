/*
 * Describes the JSON request body for fetching categories, written with kotlinx.serialization
 * under the snake_case names in each SerialName. Only the route points and the payment method must
 * be given; every other field defaults to null. The nested types carry each route point's
 * coordinates and an optional schedule date.
 */
package com.quasavio.ee.shared.categories.data.api.dto

import com.quasavio.ee.shared.core.data.api.model.UnquotedStringSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class GetCategoriesBodyDTO(
    @SerialName("app_category_id")
    val appCategoryId: Long? = null,
    @SerialName("app_category_types")
    val appCategoryTypes: List<Int>? = null,
    @SerialName("route_points")
    val routePoints: List<RoutePoint>,
    @SerialName("payment_method")
    val paymentMethod: String,
    @SerialName("contract_company_id")
    val contractCompanyId: Long? = null,
    @SerialName("contract_group_id")
    val contractGroupId: Long? = null,
    @SerialName("calculate_cost")
    val calculateCost: Boolean? = null,
    @SerialName("use_client_bonus")
    val useClientBonus: Boolean? = null,
    @SerialName("schedule")
    val schedule: Schedule? = null,
    @SerialName("sorting")
    val sorting: String? = null,
    @SerialName("qversion")
    val qVersion: String? = null,
) {
    /**
     * lat and lng are kept as strings and go through UnquotedStringSerializer instead of the
     * default string serializer; placeId has no default, so callers must pass it, even as null.
     */
    @Serializable
    class RoutePoint(
        @Serializable(UnquotedStringSerializer::class)
        val lat: String,
        @Serializable(UnquotedStringSerializer::class)
        val lng: String,
        @SerialName("place_id")
        val placeId: String?,
    )

    /**
     * Holds only an optional date string, whose format nothing here checks.
     */
    @Serializable
    class Schedule(
        val date: String? = null,
    )
}
