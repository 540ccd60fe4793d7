/*
 * Checks how AdapterCategoriesRepository converts trip-side category params to the categories
 * module's params, and the categories module's response back to trip-side categories. A
 * hand-written fake records every params object given to calculateTripPrice and returns two
 * categories, one with a tariff and one without. getCategories on the fake throws, so the test
 * also shows that the adapter goes only through the price calculation.
 */
package com.quasavio.ee.shared.glue.trip.repository

import com.quasavio.ee.shared.categories.domain.model.Categories
import com.quasavio.ee.shared.categories.domain.model.CategoryTariff
import com.quasavio.ee.shared.categories.domain.model.CategoryType
import com.quasavio.ee.shared.categories.domain.repository.CategoriesRepository
import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.trip.domain.model.Category
import com.quasavio.ee.shared.trip.domain.model.GetCategoriesParams
import com.quasavio.ee.shared.trip.domain.model.ScheduledAddress
import kotlinx.coroutines.test.runTest
import kotlinx.datetime.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import com.quasavio.ee.shared.categories.domain.model.Category as DataCategory
import com.quasavio.ee.shared.categories.domain.model.GetCategoriesParams as DataParams

class AdapterCategoriesRepositoryTest {
    /**
     * Builds a data category whose fourth value is "c" followed by the id. Only the id and the
     * tariff change between calls.
     */
    private fun category(id: Long, tariff: CategoryTariff?) =
        DataCategory(id, "f", CategoryType.Other, "c$id", null, 0, null, null, tariff, false, false, false)

    @Test
    fun `trip params reach the price calculation and the response fields land on every category`() = runTest {
        // Collects each params object the adapter passes in, so the exact conversion can be
        // compared afterwards.
        val sent = mutableListOf<DataParams>()
        val eur = Currency.forCode("EUR")
        val categories = object : CategoriesRepository {
            override suspend fun getCategories(params: DataParams) = error("unused")
            override suspend fun calculateTripPrice(params: DataParams): Result<Categories> {
                sent += params
                // The tariff holds 7, 4.5f, 6f and euros. The second category has no tariff, which
                // checks the null case.
                val items = listOf(category(1, CategoryTariff(7, 4.5f, 6f, eur)), category(2, null))
                // The values 11, "hash" and "poly" are response-wide and must be copied onto every
                // converted category.
                return Result.success(Categories(true, true, true, 11, "hash", "poly", items))
            }
        }
        val at = LocalDateTime(2030, 1, 2, 3, 4)
        // The second address has no third value, to check that a null survives the conversion.
        val route = listOf(ScheduledAddress("Main", LatLng(1.0, 2.0), "p1"), ScheduledAddress("Side", LatLng(3.0, 4.0), null))

        val result = AdapterCategoriesRepository(categories)
            .getCategories(GetCategoriesParams(route, "card", 5, 6, true, at)).getOrThrow()

        // Each address becomes a Waypoint with only its coordinates and third value, and the
        // street names are dropped. The card, 5, 6, true and the time pass through in that order,
        // and the adapter fills the other slots with null.
        assertEquals(
            listOf(
                DataParams(
                    null, null,
                    listOf(DataParams.Waypoint(LatLng(1.0, 2.0), "p1"), DataParams.Waypoint(LatLng(3.0, 4.0), null)),
                    "card", 5, 6, null, true, at, null, null,
                )
            ),
            sent,
        )
        // Each category gets 11, "hash" and "poly" from the response. From the tariff it takes 7,
        // 4.5f and the currency, while 6f does not appear. With no tariff these become null, null
        // and Currency.none.
        assertEquals(
            listOf(
                Category(1, 11, "hash", 7, "c1", null, "poly", 4.5f, eur),
                Category(2, 11, "hash", null, "c2", null, "poly", null, Currency.none),
            ),
            result,
        )
    }
}
