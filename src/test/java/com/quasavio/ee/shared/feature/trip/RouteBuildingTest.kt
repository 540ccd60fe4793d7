/*
 * Checks two route use cases against repositories faked by delegating to a proxy, so that any call
 * a test does not override fails loudly. The trip test feeds a queue of repository answers (first
 * a network failure, then a route) and asserts how GetTripRoute orders, fills and cleans the
 * waypoints and polylines. The map test swaps the DTO between two calls and checks that GetRoute
 * needs a line but tolerates a missing summary.
 */
package com.quasavio.ee.shared.feature.trip

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.feature.location.data.api.GeoRouteDTO
import com.quasavio.ee.shared.feature.location.domain.model.Route
import com.quasavio.ee.shared.feature.location.domain.repository.LocationRepository
import com.quasavio.ee.shared.feature.location.domain.use_case.GetRoute
import com.quasavio.ee.shared.feature.trip.data.api.TripRouteDTO
import com.quasavio.ee.shared.feature.trip.data.api.TripWaypointDTO
import com.quasavio.ee.shared.feature.trip.domain.repository.TripRepository
import com.quasavio.ee.shared.feature.trip.domain.use_case.GetTripRoute
import java.lang.reflect.Proxy
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RouteBuildingTest {
    /**
     * Every method of the proxy throws with its own name, so an object that delegates to it only
     * answers the members it overrides.
     */
    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> error("unused: ${m.name}") } as T

    @Test
    fun `trip route is ordered, starts visited and drops blank polylines, after retrying a network error`() = runTest {
        // Each fetchRoute call takes the next answer. getOrThrow only succeeds if GetTripRoute
        // calls again after the NetworkingError, and a third call would find the queue empty and
        // throw.
        val answers = ArrayDeque(listOf(
            Result.failure(NetworkingError("offline")),
            Result.success(TripRouteDTO(
                points = listOf(
                    TripWaypointDTO(3, 3.0, 3.0, null, null, null, order = 3),
                    TripWaypointDTO(1, 1.0, 1.0, "Start", false, "p1", order = 1),
                    TripWaypointDTO(2, 2.0, 2.0, "Stop", true, null, order = 2),
                ),
                plannedPolyline = "abc",
                remainingPolyline = " ",
            )),
        ))
        val repository = object : TripRepository by unused<TripRepository>() {
            override suspend fun fetchRoute(id: Long) = answers.removeFirst()
        }

        val route = GetTripRoute(repository)(GetTripRoute.Params(tripId = 7)).getOrThrow()

        // The DTO lists orders 3, 1, 2, so this result shows the waypoints are sorted by order and
        // not kept in input order.
        assertEquals(listOf(1L, 2L, 3L), route.waypoints.map { it.id })
        // The first waypoint comes back visited even though its DTO says false, and the null
        // visited of the third becomes false.
        assertEquals(listOf(true, true, false), route.waypoints.map { it.visited })
        // A null street becomes the empty string.
        assertEquals(listOf("Start", "Stop", ""), route.waypoints.map { it.street })
        assertEquals("abc", route.plannedPolyline)
        // A remaining polyline of a single space is blank, so it is dropped to null, while "abc"
        // is kept.
        assertNull(route.remainingPolyline)
    }

    @Test
    fun `map route needs a line and keeps missing summary values absent`() = runTest {
        // A var, because the fake reads it on each call, so reassigning it changes the next
        // answer.
        var dto = GeoRouteDTO(summary = null, line = "xyz")
        val repository = object : LocationRepository by unused<LocationRepository>() {
            override suspend fun fetchGeoRoute(startLocation: LatLng, endLocation: LatLng) = Result.success(dto)
        }
        val a = LatLng(1.0, 2.0)
        // A null summary still succeeds and leaves the first two Route values null.
        assertEquals(Route(null, null, "xyz"), GetRoute(repository)(a, a).getOrThrow())
        dto = GeoRouteDTO(GeoRouteDTO.Summary(1f, 2f), line = null)
        // With a summary but a null line, the call fails.
        assertTrue(GetRoute(repository)(a, a).isFailure)
    }
}
