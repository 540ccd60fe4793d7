/*
 * Implements CategoriesRepository over CategoriesApi. Both operations build the same body from
 * GetCategoriesParams, log the request, call their own endpoint and map the response to Categories
 * inside a Result. Every failure except cancellation becomes a failed Result through
 * ManagedException.transform, and each outcome is logged.
 */
package com.quasavio.ee.shared.categories.data.repository

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.categories.data.api.CategoriesApi
import com.quasavio.ee.shared.categories.data.mapper.toBodyDTO
import com.quasavio.ee.shared.categories.data.mapper.toCategories
import com.quasavio.ee.shared.categories.domain.model.Categories
import com.quasavio.ee.shared.categories.domain.model.GetCategoriesParams
import com.quasavio.ee.shared.categories.domain.repository.CategoriesRepository
import com.quasavio.ee.shared.core.data.ManagedException
import com.quasavio.ee.shared.core.data.getApiResLog
import java.util.concurrent.CancellationException

class CategoriesRepositoryImpl(
    private val api: CategoriesApi,
    private val log: Logger,
) : CategoriesRepository {

    override suspend fun getCategories(params: GetCategoriesParams): Result<Categories> {

        val bodyDTO = params.toBodyDTO()

        log.i { "Get categories. Params: $bodyDTO." }

        // Cancellation is rethrown; other errors are wrapped via ManagedException.
        val result = try {
            // Mapping runs inside the try, so errors from toCategories are wrapped too, not only
            // network errors.
            Result.success(api.categories(body = bodyDTO).toCategories())
        } catch (e: Throwable) {
            // Rethrowing keeps coroutine cancellation propagating instead of turning it into a
            // failed Result.
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }

        // onSuccess and onFailure return the same Result, so logging never changes what the caller
        // gets. For two items titled A and B, the success log reads "(2)[A, B]".
        return result.onSuccess { categories ->
            log.i { "Get categories succeeded. (${categories.items.size})${categories.items.map { it.title }}." }
        }.onFailure { ex ->
            log.e { "Get categories failed: ${ex.getApiResLog()}" }
        }
    }

    override suspend fun calculateTripPrice(params: GetCategoriesParams): Result<Categories> {

        val bodyDTO = params.toBodyDTO()

        // Only non-null parameters are appended. For example, with just appCategoryId 5 set, the
        // log would start "Calculate trip price. AppCategoryId: 5."
        val msgToLog = buildString {
            append("Calculate trip price.")
            params.appCategoryId?.let { append(" AppCategoryId: $it.") }
            // Types are logged only when non-empty, matching the mapper, which sends an empty list
            // as null.
            params.appCategoryTypes?.takeIf { it.isNotEmpty() }?.let { append(" AppCategoryTypes: ${params.appCategoryTypes}.") }
            when {
                // Points come from the body DTO, so the log shows the same lat/lng strings that
                // are sent.
                params.route.isNotEmpty() -> append(" RoutePoints: [${bodyDTO.routePoints.joinToString { "${it.lat}/${it.lng}" }}].")
            }
            // The payment method is appended unconditionally.
            append(" PaymentMethod: ${params.paymentMethodFilter}.")
            params.contractCompanyId?.let { append(" ContractCompanyId: $it.") }
            params.contractGroupId?.let { append(" ContractGroupId: $it.") }
            params.calculateCost?.let { append(" CalculateCost: $it.") }
            params.useClientBonus?.let { append(" UseClientBonus: $it.") }
            params.scheduledAt?.let { append(" Schedule: $it.") }
            params.sorting?.let { append(" Sorting: $it.") }
            params.qVersion?.let { append(" QVersion: $it.") }
        }

        log.i { msgToLog }

        // Cancellation is rethrown; other errors are wrapped via ManagedException.
        val result = try {
            Result.success(api.calculateTripPrice(body = bodyDTO).toCategories())
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }

        return result.onSuccess { categories ->
            log.i { "Calculate trip price succeeded. (${categories.items.size})${categories.items.map { it.title }}." }
        }.onFailure { ex ->
            log.e { "Calculate trip price failed: ${ex.getApiResLog()}" }
        }
    }
}
