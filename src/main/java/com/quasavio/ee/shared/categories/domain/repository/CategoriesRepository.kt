/*
 * Declares the suspending contract for loading categories and calculating a trip price; both
 * return Result, so callers handle failures as values.
 */
package com.quasavio.ee.shared.categories.domain.repository

import com.quasavio.ee.shared.categories.domain.model.Categories
import com.quasavio.ee.shared.categories.domain.model.GetCategoriesParams

interface CategoriesRepository {
    suspend fun getCategories(params: GetCategoriesParams): Result<Categories>

    suspend fun calculateTripPrice(params: GetCategoriesParams): Result<Categories>
}
