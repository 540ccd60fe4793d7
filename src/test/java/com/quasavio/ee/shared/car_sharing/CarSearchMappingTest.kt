/*
 * Runs CarSharingApiImpl against a Ktor MockEngine that records the request and answers with four
 * cars, then maps the reply with toCar. It checks the search method and URL, and how the car_type,
 * fuel_type and gearbox_type strings become domain enums. Cars whose fuel or gearbox is not
 * recognised map to null and are dropped by mapNotNull. Daily and monthly prices become rent
 * costs.
 */
package com.quasavio.ee.shared.car_sharing

import com.quasavio.ee.shared.car_sharing.data.api.CarSearchBodyDTO
import com.quasavio.ee.shared.car_sharing.data.api.CarSharingApiImpl
import com.quasavio.ee.shared.car_sharing.data.mapper.toCar
import com.quasavio.ee.shared.car_sharing.domain.model.CarType
import com.quasavio.ee.shared.car_sharing.domain.model.EngineType
import com.quasavio.ee.shared.car_sharing.domain.model.RentLength
import com.quasavio.ee.shared.car_sharing.domain.model.TransmissionType
import com.quasavio.ee.shared.core.data.api.buildJson
import com.quasavio.ee.shared.core.data.api.model.LatLngBodyDTO
import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.HttpHeaders
import io.ktor.http.headersOf
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test

class CarSearchMappingTest {

    /**
     * Builds one car JSON object; only the id and the three type strings vary between cars.
     */
    private fun car(id: Int, type: String, fuel: String, gearbox: String) =
        """{"id":$id,"web_address":"http://cs.test/cars/$id","location":{"lat":59.4,"lng":24.7,"city":"Tallinn"},
           "car_details":{"brand":"B","model":"M","car_type":"$type","fuel_type":"$fuel","gearbox_type":"$gearbox"},
           "pricing":{"daily_price":39,"monthly_price":790,"currency":"EUR"}}"""

    @Test
    fun searchReplyMapsTypesAndDropsCarsWithUnknownFuelOrGearbox() = runTest {
        var path = ""
        // Stores the method and full URL of the request; the reply is the same whatever the
        // request holds.
        val engine = MockEngine { request ->
            path = "${request.method.value} ${request.url}"
            // Car 2's "limousine" is kept as CarType.Fallback, while car 3's "steam" fuel and car
            // 4's "cvt" gearbox drop those cars entirely.
            respond(
                """{"cars":[${car(1, "station-wagon", "hybrid", "automatic")},${car(2, "limousine", "gas", "manual")},
                   ${car(3, "suv", "steam", "manual")},${car(4, "suv", "diesel", "cvt")}]}""",
                headers = headersOf(HttpHeaders.ContentType, "application/json"),
            )
        }
        // The client decodes with the Json configuration from buildJson through content
        // negotiation.
        val api = CarSharingApiImpl("http://cs.test", HttpClient(engine) { install(ContentNegotiation) { json(buildJson()) } })
        // The viewport and filter values cannot change the fixed reply; they only make up a
        // request body.
        val corner = LatLngBodyDTO("59.4", "24.7")
        val body = CarSearchBodyDTO(
            CarSearchBodyDTO.Viewport(corner, corner), "id",
            CarSearchBodyDTO.Filters(CarSearchBodyDTO.Filters.Availability("2030-01-01T10:00:00", "2030-01-03T10:00:00")),
        )

        val cars = api.searchCars(body).cars.mapNotNull { it.toCar() }

        // The base URL plus /api/cars/search, sent as POST, is the request the implementation
        // made.
        assertEquals("POST http://cs.test/api/cars/search", path)
        assertEquals(
            listOf(
                listOf(CarType.StationWagon, EngineType.Hybrid, TransmissionType.Automatic),
                listOf(CarType.Fallback, EngineType.Gas, TransmissionType.Manual),
            ),
            cars.map { listOf(it.carType, it.engineType, it.transmissionType) },
        )
        // The prices 39 and 790 become floats, in Day then Month order; the currency is not
        // checked.
        assertEquals(listOf(RentLength.Day to 39f, RentLength.Month to 790f), cars[0].rentCosts.map { it.length to it.cost })
    }
}
