/*
 * Tests trip mappers and the auto-search view model. The scheduled-trip test decodes minimal JSON
 * into `ScheduledTripDTO` and checks how `toScheduledTrip` picks the source, editability and
 * fallbacks. The body test serialises the create and cancel DTOs and searches the output for wire
 * keys. The auto-search test emits events through `FakeTripRepository` and reads the state after
 * each one, relying on unconfined dispatchers so each emission is handled before the next line
 * runs.
 */
package com.quasavio.ee.shared.trip

import com.quasavio.ee.shared.core.AppInfo
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.trip.data.api.dto.ScheduledTripDTO
import com.quasavio.ee.shared.trip.data.mapper.toBodyDTO
import com.quasavio.ee.shared.trip.data.mapper.toScheduledTrip
import com.quasavio.ee.shared.trip.domain.model.CancelReason
import com.quasavio.ee.shared.trip.domain.model.CancelTripParams
import com.quasavio.ee.shared.trip.domain.model.CategoryDriver
import com.quasavio.ee.shared.trip.domain.model.CreateTripParams
import com.quasavio.ee.shared.trip.domain.model.OnRequestRejected
import com.quasavio.ee.shared.trip.domain.model.OnRequestTimeout
import com.quasavio.ee.shared.trip.domain.model.OnRequestingDriver
import com.quasavio.ee.shared.trip.domain.model.TripSource
import com.quasavio.ee.shared.trip.domain.use_case.GetTripEventsFlow
import com.quasavio.ee.shared.trip.presentation.auto_search.AutoSearchViewModelImpl
import com.quasavio.ee.shared.trip.presentation.auto_search.RequestingUiState
import com.quasavio.ee.shared.trip.presentation.auto_search.SearchingUiState
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import kotlinx.datetime.Instant
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TripStateMappingTest {
    /**
     * `ignoreUnknownKeys` lets the tests decode minimal payloads without failing on extra fields.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun `scheduled trip - source decides editability, blank fields fall back`() {
        // `order` is spliced into the order object right after `"id":1`, and `rest` is appended as
        // extra top-level fields.
        fun dto(order: String, rest: String = "") = json.decodeFromString<ScheduledTripDTO>(
            """{"order":{"id":1$order},"client":{},"schedule_data":{"scheduled_at":"2030-01-02T03:04:05Z"}$rest}"""
        ).toScheduledTrip()
        // Source ids missing, 1, 2 and 9 are expected to map to App, Dispatcher, Street and App,
        // so an unknown id falls back to App. Only App trips are editable.
        val trips = listOf("", ""","source_id":1""", ""","source_id":2""", ""","source_id":9""").map { dto(it) }
        assertEquals(listOf(TripSource.App, TripSource.Dispatcher, TripSource.Street, TripSource.App), trips.map { it.source })
        assertEquals(listOf(true, false, false, true), trips.map { it.editAllowed })
        // Without `scheduled_driver` no category is built.
        assertNull(trips[0].category)
        assertEquals(Instant.parse("2030-01-02T03:04:05Z"), trips[0].scheduledAt)

        // A blank address is expected to become "Unknown". An empty driver name becomes null while
        // the photo is kept.
        val full = dto("", ""","waypoints":[{"location":{"lat":1,"lng":2},"address":{"full":" "}}],"scheduled_driver":{"name":"","photo":"p"}""")
        assertEquals("Unknown", full.routePoints.single().address)
        assertEquals(CategoryDriver(null, "p", null, null, null), full.category?.driver)
    }

    @Test
    fun `trip bodies - search method, cancel reason and wire keys`() {
        // The proxy `AppInfo` answers three getters by method name, and any other method returns
        // null.
        val appInfo = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AppInfo::class.java)) { _, m, _ ->
            mapOf("getPlatform" to "android", "getPlatformVersion" to "14", "getAppVersion" to "3.43.1")[m.name]
        } as AppInfo
        // The driver name and the draft flag are the only inputs that vary. The waypoint latitude
        // has seven decimals and the longitude has one.
        fun params(driver: String?, draft: Boolean) = CreateTripParams(
            7, "hash", 3, 9, driver, draft, listOf(CreateTripParams.Waypoint(LatLng(59.4369951, 24.7), "A", null)),
            2, 5, null, true, null, null, null, null,
        ).toBodyDTO(appInfo)

        val body = json.encodeToString(params("bob", draft = true))
        // Coordinates are written with seven decimals, so 24.7 is expected as "24.7000000". The
        // value 2 is expected as a one-element `payment_method` array.
        listOf(
            """"method":0""", """"driver_username":"bob"""", """"tariff_id":9""", """"app_category_id":3""",
            """"app_platform":"android"""", """"company_id":5""", """"is_client_wants_apply_bonus":true""",
            """"lat":59.4369951""", """"lng":24.7000000""", """"place_id":null""", """"payment_method":[2]""",
        ).forEach { assertTrue("$it in $body", body.contains(it)) }
        // The search method is expected to be 0 with a named driver, 2 without a driver in a
        // draft, and 1 without a driver otherwise.
        assertEquals(2, params(null, draft = true).search.method)
        assertEquals(1, params(null, draft = false).search.method)

        // With no reason and no message the body falls back to reason id -1 and message ".".
        // `OrderedByMistake` maps to id 6 and keeps the given message.
        assertEquals("""{"reason_id":-1,"reason_message":"."}""", json.encodeToString(CancelTripParams(null, null).toBodyDTO()))
        val mistake = CancelTripParams(CancelReason.OrderedByMistake, "oops").toBodyDTO()
        assertEquals(6 to "oops", mistake.reason to mistake.message)
    }

    @Test
    fun `auto-search follows driver requests of its own trip only`() = runTest(UnconfinedTestDispatcher()) {
        Dispatchers.setMain(UnconfinedTestDispatcher(testScheduler))
        try {
            val repo = FakeTripRepository()
            val vm = AutoSearchViewModelImpl(tripId = 1, getTripEventsFlow = GetTripEventsFlow(repo), log = quietLog)
            fun requesting(tripId: Long) = OnRequestingDriver(tripId, 5, "Ann", "d.png", LatLng(1.0, 2.0), 6, "c.png")

            // A request for trip 2 is ignored, and the state stays searching.
            repo.events.emit(requesting(2))
            assertTrue(vm.stateFlow.value is SearchingUiState)
            repo.events.emit(requesting(1))
            val state = vm.stateFlow.value as RequestingUiState
            assertEquals(listOf("Ann", "d.png", "c.png"), listOf(state.driverName, state.driverPhotoUrl, state.carPhotoUrl))
            assertEquals("trip_autosearch_requesting_message", (state.statusText as UiText.StringResource).id)
            // A rejection for another trip leaves the requesting state alone. A rejection or a
            // timeout for trip 1 returns to searching.
            repo.events.emit(OnRequestRejected(2))
            assertTrue(vm.stateFlow.value is RequestingUiState)
            repo.events.emit(OnRequestRejected(1))
            assertTrue(vm.stateFlow.value is SearchingUiState)
            repo.events.emit(requesting(1))
            repo.events.emit(OnRequestTimeout(1))
            assertTrue(vm.stateFlow.value is SearchingUiState)
            vm.clear()
        } finally {
            Dispatchers.resetMain()
        }
    }
}
