/*
 * Checks the mapping of ride categories between the API and the domain. A JSON payload is decoded
 * into CategoriesDTO and converted with toCategories, and request parameters go through toBodyDTO.
 * The first test follows the route, per-category settings, estimation and tariff currency into the
 * domain model, for one full category and one without settings. The second checks how the request
 * body encodes an empty type list and coordinates.
 */
package com.quasavio.ee.shared.categories.data.mapper

import com.quasavio.ee.shared.categories.data.api.dto.CategoriesDTO
import com.quasavio.ee.shared.categories.domain.model.CategoryType
import com.quasavio.ee.shared.categories.domain.model.GetCategoriesParams
import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.core.domain.model.LatLng
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CategoriesMapperTest {
    /**
     * Keys in the JSON that the DTOs do not declare are skipped instead of failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Builds tariff JSON that differs only in the currency code, so one category gets a known code
     * and the other an unrecognised one.
     */
    private fun tariff(currencyCode: String) =
        """{"id":5,"fare_start":1,"fare_km":1,"time_tariff_minute":1,"min_final_cost":1,
           "fixed_price":9.5,"currency":{"id":1,"code":"$currencyCode","sign":"x"}}"""

    @Test
    fun `categories map type, flags, busy state and tariff currency`() {
        val dto = json.decodeFromString<CategoriesDTO>(
            """{"settings":{"is_direct_request_enabled":true,"is_autosearch_enabled":false},
               "queue_id":3,"route_data":{"polyline":"abc"},"categories":[
               {"category":{"id":1,"flag":"economy","position":0},
                "settings":{"is_autosearch_always_enabled":false,"is_deal_category":true,"category_type":2},
                "tariff":${tariff("EUR")},"estimation":{"time":3,"average_time":7},"queue":[]},
               {"category":{"id":2,"flag":"kids","position":1},"tariff":${tariff("???")}}]}""",
        )
        val categories = dto.toCategories()

        assertFalse(categories.isFixPriceEnabled)
        assertEquals("abc", categories.routePolyline)
        val (delivery, other) = categories.items
        assertEquals(CategoryType.Delivery, delivery.type)
        assertTrue(delivery.isDealCategory)
        // The estimation's time and average_time arrive as floats in eta and averageEta.
        assertEquals(3f, delivery.eta)
        assertEquals(7f, delivery.averageEta)
        assertTrue(delivery.isBusy)
        assertEquals(Currency.forCode("EUR"), delivery.tariff?.currency)
        assertEquals(9.5f, delivery.tariff?.fixedPrice)
        // No settings: Other, not a deal, not always auto-search; an unknown currency is none.
        assertEquals(CategoryType.Other, other.type)
        assertFalse(other.isDealCategory || other.isAutoSearchAlwaysEnabled)
        assertEquals(Currency.none, other.tariff?.currency)

        // A DTO rebuilt from only settings and queueId, with every other field left at its
        // default, maps to an empty item list rather than failing.
        val empty = dto.run { CategoriesDTO(settings, queueId) }.toCategories()
        assertTrue(empty.items.isEmpty())
    }

    @Test
    fun `request body drops empty type list and sends 7-digit coordinates`() {
        // Coordinates are sent as strings with seven decimals, so 24.75 becomes "24.7500000". An
        // empty appCategoryTypes list is sent as null rather than as an empty list.
        val body = GetCategoriesParams(
            appCategoryId = null, appCategoryTypes = emptyList(),
            route = listOf(GetCategoriesParams.Waypoint(LatLng(59.4, 24.75), null)),
            paymentMethodFilter = "cash", contractCompanyId = null, contractGroupId = null,
            calculateCost = null, useClientBonus = null, scheduledAt = null, sorting = null, qVersion = null,
        ).toBodyDTO()

        assertNull(body.appCategoryTypes)
        assertEquals("59.4000000", body.routePoints.single().lat)
        assertEquals("24.7500000", body.routePoints.single().lng)
    }
}
