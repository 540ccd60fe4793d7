/*
 * RecordingTgApi records each request's endpoint and method, and answers status 200 with the body
 * that reply builds. The tests run ApiServiceImpl on it to check endpoints, JSON bodies and the
 * mapping of answers. They also check that unparsable or thrown replies become failed Results
 * instead of exceptions.
 */
package com.quasavio.ee.data.network

import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.quasavio.ee.models.Address
import com.quasavio.ee.shared.core.data.api.TgApi
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Records each request and answers with the given JSON (or throws). */
class RecordingTgApi(var reply: () -> String = { "{}" }) : TgApi {
    // Endpoint and request method of each call, in call order; the tests read the last one.
    val calls = mutableListOf<Pair<String, TgApi.RequestMethod>>()
    // queryParams are not recorded; an exception thrown by reply passes up to the caller.
    override suspend fun executeRequest(
        endpoint: String,
        queryParams: Map<String, String>?,
        reqMethod: TgApi.RequestMethod,
    ): Pair<Int, String> {
        calls += endpoint to reqMethod
        return 200 to reply()
    }

    // Casts the last request to Post, so it throws when that call was not a POST; the body is
    // parsed as a JSON object.
    fun lastBody(): JsonObject =
        JsonParser.parseString((calls.last().second as TgApi.RequestMethod.Post).body).asJsonObject
}

@RunWith(RobolectricTestRunner::class)
class ApiServiceImplTest {
    private val api = RecordingTgApi()
    private val service = ApiServiceImpl(api)
    private fun address(lat: Double, lng: Double, placeId: String?) = Address("Street", "City", LatLng(lat, lng), placeId)

    @Test
    fun driversSearchSendsQuotedRoundedCoordinatesAndOnlyGivenOptions() = runTest {
        // Only contractGroupId is given among the optional ids, so the other optional keys must be
        // left out.
        service.searchDriversGrouped(
            route = listOf(address(59.43696071234, 24.7535746, "p1"), address(59.4, 24.8, null)),
            paymentMethod = null,
            contractGroupId = 5,
        )
        assertTrue(api.calls.last().first.endsWith("/api/v2/drivers/search"))
        val body = api.lastBody()
        val first = body.getAsJsonArray("route_points")[0].asJsonObject
        assertTrue(first.get("lat").asJsonPrimitive.isString)
        // The coordinates are sent as strings with seven decimals: 59.43696071234 becomes
        // "59.4369607", since the eighth digit is 1.
        assertEquals("59.4369607", first.get("lat").asString)
        assertEquals("24.7535746", first.get("lng").asString)
        assertEquals("p1", first.get("place_id").asString)
        // A null payment method is still sent, as JSON null, while null optional ids are left out.
        assertTrue(body.has("payment_method") && body.get("payment_method").isJsonNull)
        assertEquals(5, body.get("contract_group_id").asInt)
        assertFalse(body.has("contract_company_id") || body.has("app_category_id") || body.has("use_client_bonus"))
        // In this first call, with no payment method and no category list, calculate_cost is sent
        // as true.
        assertTrue(body.get("calculate_cost").asBoolean)

        service.searchDriversGrouped(listOf(address(1.0, 2.0, null)), "cash", null, null, appCategoryTypes = emptyList())
        // With a payment method given and an empty category list, neither calculate_cost nor
        // app_category_types is sent.
        assertFalse(api.lastBody().has("calculate_cost") || api.lastBody().has("app_category_types"))
    }

    @Test
    fun taskCancelAndNoticeBodies() = runTest {
        service.cancelTask(7, null, -1)
        assertTrue(api.calls.last().first.endsWith("/api/v3/tasks/7/cancel"))
        // The null reason message is written as JSON null, and the -1 reason id is sent unchanged.
        assertEquals("""{"reason_message":null,"reason_id":-1}""", (api.calls.last().second as TgApi.RequestMethod.Post).body)

        service.sendTaskNotice(7, "at the gate")
        assertTrue(api.calls.last().first.endsWith("/api/socket/client/send_notice?apiVersion=1.2.0"))
        assertEquals("""{"task_id":7,"note":"at the gate"}""", (api.calls.last().second as TgApi.RequestMethod.Post).body)

        service.tryBookDriver(3)
        assertTrue(api.calls.last().first.endsWith("/api/v2/driver/book/3"))
        // Booking a driver sends the empty object "{}" as its body.
        assertEquals("{}", (api.calls.last().second as TgApi.RequestMethod.Post).body)
    }

    @Test
    fun responsesMapToEntitiesAndErrorsBecomeFailures() = runTest {
        // A one-element array in which every part except the task is null; only the task's fields
        // are checked.
        api.reply = {
            """[{"task":{"id":11,"state_id":12,"odrd_trip_id":"s-1","tips":1.5,"category":{"id":2,"type":1,"title":"Comfort"}},
               "driver":null,"vehicle":null,"estimation":null,"taxi_company":null,"tariff":null,"tokens":null}]"""
        }
        val task = service.currentTasks().getOrThrow().single().task
        // The query string is part of the endpoint text, not of queryParams.
        assertTrue(api.calls.last().first.endsWith("/api/v3/clients/me/tasks/active?include_states[]=13"))
        assertEquals(11L, task.id)
        assertEquals(12, task.state_id)
        assertEquals("s-1", task.odrd_trip_id)
        // tips is read as a Float: 1.5 gives 1.5f.
        assertEquals(1.5f, task.tips)
        assertEquals("Comfort", task.category?.title)

        api.reply = { "not json" }
        // A body that is not JSON gives a failed Result, not an exception.
        assertTrue(service.favoriteDrivers().isFailure)
        api.reply = { throw IllegalStateException("offline") }
        // An exception from the transport also ends as a failed Result.
        assertTrue(service.createTaskSession().isFailure)
    }
}
