/*
 * Asks the repository for a trip's route price, retries failed calls, and maps the reply to a
 * TripRoutePrice. Waypoints are turned into request bodies once, and the same list is resent on
 * every attempt. Network errors, too-many-requests client errors and server errors with status 500
 * or above each count against their own limit from RetryConfig.default. Any other failure ends the
 * loop at once.
 */
package com.quasavio.ee.shared.feature.trip.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.core.util.toStringExpanded
import com.quasavio.ee.shared.feature.trip.data.api.TripWaypointBodyDTO
import com.quasavio.ee.shared.feature.trip.domain.model.RouteWaypoint
import com.quasavio.ee.shared.feature.trip.domain.model.TripRoutePrice
import com.quasavio.ee.shared.feature.trip.domain.repository.TripRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class CalculateTripRoutePrice(
    private val repository: TripRepository,
) {

    suspend operator fun invoke(params: Params): Result<TripRoutePrice> {
        // Order is 1-based and follows list position, so the third waypoint is sent with order 3.
        // Coordinates become strings through toStringExpanded with 7.
        val waypoints = params.route.mapIndexed { index, waypoint ->
            TripWaypointBodyDTO(
                lat = waypoint.lat.toStringExpanded(7),
                lng = waypoint.lng.toStringExpanded(7),
                placeId = waypoint.placeId,
                address = waypoint.street,
                isVisited = waypoint.visited,
                order = index + 1,
            )
        }

        // Retry with doubling delay; each error kind has its own retry limit
        val config = RetryConfig.default
        // The counters are separate, so limits don't pool: a network error followed by a 503 uses
        // one retry of each kind.
        var networkRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        // The delay is shared by all error kinds and doubles after every wait: 200, 400, then 800
        // ms, so three retries wait 1400 ms in total.
        var delayMillis = 200L
        var result = repository.calculateRoutePrice(params.tripId, waypoints)
        while (result.isFailure) {
            val error = result.exceptionOrNull()
            if (error != null) {
                // Cancellation stops retrying, so the failure is returned without another delay.
                if (error is CancellationException) break
                if (error is NetworkingError) {
                    if (networkRetries == config.retriesOnNetworkError) break
                    networkRetries++
                } else if (error is RemoteApiError.ClientOrigin) {
                    if (!error.isTooManyRequests || tooManyRequestsRetries == config.retriesOnTooManyRequests) break
                    tooManyRequestsRetries++
                } else {
                    // Only a RemoteSystem error with status 500 or higher is retried; a
                    // RemoteSystem 404, or any error type not checked above, stops here.
                    if (error !is RemoteApiError.RemoteSystem ||
                        error.status.value < HttpStatusCode.InternalServerError.value ||
                        serverErrorRetries == config.retriesOnServerError
                    ) break
                    serverErrorRetries++
                }
            }
            delay(delayMillis)
            delayMillis *= 2
            result = repository.calculateRoutePrice(params.tripId, waypoints)
        }

        // A failure passes through unchanged. On success, a null currency gives an empty currency
        // string.
        return result.map {
            TripRoutePrice(
                amount = it.price,
                currency = it.currency?.sign ?: ""
            )
        }
    }

    class Params(
        val tripId: Long,
        val route: List<RouteWaypoint>,
    )

}
