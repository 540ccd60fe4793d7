/*
 * Bundles a category request's inputs: a route of waypoints, a required payment filter string, and
 * nullable ids, flags, sorting and schedule time.
 */
package com.quasavio.ee.shared.categories.domain.model

import com.quasavio.ee.shared.core.domain.model.LatLng
import kotlinx.datetime.LocalDateTime

/** Parameters for fetching available categories. */
data class GetCategoriesParams(
    val appCategoryId: Long?,
    val appCategoryTypes: List<Int>?,
    val route: List<Waypoint>,
    val paymentMethodFilter: String,
    val contractCompanyId: Long?,
    val contractGroupId: Long?,
    val calculateCost: Boolean?,
    val useClientBonus: Boolean?,
    val scheduledAt: LocalDateTime?,
    val sorting: String?,
    val qVersion: String?,
) {
    /**
     * One route stop: coordinates plus a place id that may be null.
     */
    data class Waypoint(
        val latLng: LatLng,
        val placeId: String?,
    )
}
