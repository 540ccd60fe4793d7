/*
 * Serves trip categories by turning the trip GetCategoriesParams into the categories feature's
 * params and calling its calculateTripPrice. Each returned item becomes a trip Category stamped
 * with the response-wide queue id, fix price hash and route polyline.
 */
package com.quasavio.ee.shared.glue.trip.repository

import com.quasavio.ee.shared.trip.domain.model.Category
import com.quasavio.ee.shared.trip.domain.model.GetCategoriesParams
import com.quasavio.ee.shared.trip.domain.repository.CategoriesRepository

public class AdapterCategoriesRepository(
    private val categoriesDataRepository: com.quasavio.ee.shared.categories.domain.repository.CategoriesRepository
) : CategoriesRepository {
    /**
     * A failed Result passes through unchanged, and only a success is mapped. Arguments are
     * positional, so their order must match the categories params constructor. The trip params
     * supply none of the null ones.
     */
    override suspend fun getCategories(params: GetCategoriesParams): Result<List<Category>> =
        categoriesDataRepository.calculateTripPrice(
            com.quasavio.ee.shared.categories.domain.model.GetCategoriesParams(
                null,
                null,
                params.route.map { it.toWaypoint() },
                params.paymentMethodFilter,
                params.contractCompanyId,
                params.contractGroupId,
                null,
                params.useClientBonus,
                params.scheduledAt,
                null,
                null,
            )
        ).map { calculateTripPrice ->
            calculateTripPrice.items.map { category ->
                category.toCategory(
                    queueId = calculateTripPrice.queueId,
                    fixPriceHash = calculateTripPrice.fixPriceHash,
                    routePolyline = calculateTripPrice.routePolyline,
                )
            }
        }
}
