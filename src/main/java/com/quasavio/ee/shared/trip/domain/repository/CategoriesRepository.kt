/*
 * Loads trip categories for the given params and wraps either the list or the failure in a Result.
 */
package com.quasavio.ee.shared.trip.domain.repository

import com.quasavio.ee.shared.trip.domain.model.Category
import com.quasavio.ee.shared.trip.domain.model.GetCategoriesParams

interface CategoriesRepository {
    suspend fun getCategories(params: GetCategoriesParams): Result<List<Category>>
}
