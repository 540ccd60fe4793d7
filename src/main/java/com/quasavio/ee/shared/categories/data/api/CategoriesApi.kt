/*
 * Declares two suspending calls that take the same nullable request body and both return
 * CategoriesDTO.
 */
package com.quasavio.ee.shared.categories.data.api

import com.quasavio.ee.shared.categories.data.api.dto.CategoriesDTO
import com.quasavio.ee.shared.categories.data.api.dto.GetCategoriesBodyDTO

interface CategoriesApi {

    suspend fun categories(body: GetCategoriesBodyDTO?): CategoriesDTO

    suspend fun calculateTripPrice(body: GetCategoriesBodyDTO?): CategoriesDTO
}
