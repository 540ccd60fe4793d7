/*
 * Builds the request body for the categories and trip-price calls from domain parameters.
 * Coordinates and the schedule time are converted to API strings, while the other filters pass
 * through unchanged.
 */
package com.quasavio.ee.shared.categories.data.mapper

import com.quasavio.ee.shared.categories.data.api.dto.GetCategoriesBodyDTO
import com.quasavio.ee.shared.categories.domain.model.GetCategoriesParams
import com.quasavio.ee.shared.core.util.toStringExpanded
import com.quasavio.ee.shared.core.util.toUTCApiValue

fun GetCategoriesParams.toBodyDTO(): GetCategoriesBodyDTO {

    return GetCategoriesBodyDTO(
        appCategoryId = appCategoryId,
        appCategoryTypes = appCategoryTypes?.ifEmpty { null },
        routePoints = route.map { wp ->
            GetCategoriesBodyDTO.RoutePoint(
                lat = wp.latLng.lat.toStringExpanded(7),
                lng = wp.latLng.lng.toStringExpanded(7),
                placeId = wp.placeId,
            )
        },
        paymentMethod = paymentMethodFilter,
        contractCompanyId = contractCompanyId,
        contractGroupId = contractGroupId,
        calculateCost = calculateCost,
        useClientBonus = useClientBonus,
        schedule = scheduledAt?.let { GetCategoriesBodyDTO.Schedule(it.toUTCApiValue()) },
        sorting = sorting,
        qVersion = qVersion,
    )
}
