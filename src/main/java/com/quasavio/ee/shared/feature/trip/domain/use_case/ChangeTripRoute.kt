/*
 * Sends a trip's new waypoint list to the repository and retries the call with exponential
 * back-off on certain failures. invoke first turns each RouteWaypoint into a TripWaypointBodyDTO.
 * It then calls changeRoute and loops while the result is a failure, checking the cause to decide
 * whether to wait and try again. Each kind of error has its own retry counter, capped by
 * RetryConfig.default, while a single delay is shared and doubles after every retry. The last
 * result, success or failure, is returned unchanged.
 */
package com.quasavio.ee.shared.feature.trip.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.core.util.toStringExpanded
import com.quasavio.ee.shared.feature.trip.data.api.TripWaypointBodyDTO
import com.quasavio.ee.shared.feature.trip.domain.model.RouteWaypoint
import com.quasavio.ee.shared.feature.trip.domain.repository.TripRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class ChangeTripRoute(
    private val repository: TripRepository,
) {
    suspend operator fun invoke(params: Params): Result<Unit> {
        // Order is one-based, so the first waypoint in the list is sent with order 1 and the third
        // with order 3.
        val routeBody = params.route.mapIndexed { index, it ->
            TripWaypointBodyDTO(
                it.lat.toStringExpanded(7),
                it.lng.toStringExpanded(7),
                it.placeId,
                it.street,
                it.visited,
                index + 1,
            )
        }

        val retryConfig = RetryConfig.default
        var networkRetries = 0
        var badRequestRetries = 0
        var internalErrorRetries = 0
        // All error kinds share this delay, so the waits run 200, 400, 800 ms and so on, whichever
        // counter went up.
        var delayTimeMillis = 200L

        var result = repository.changeRoute(params.tripId, routeBody)

        while (result.isFailure) {
            when (val cause = result.exceptionOrNull()) {
                is CancellationException -> break

                is NetworkingError -> {
                    // With a limit of 2, the first two network failures are retried and the third
                    // ends the loop, giving at most three calls for network errors alone.
                    if (networkRetries == retryConfig.retriesOnNetworkError) break
                    networkRetries++
                }

                is RemoteApiError.ClientOrigin -> {
                    if (cause.isTooManyRequests && badRequestRetries != retryConfig.retriesOnTooManyRequests) {
                        badRequestRetries++
                    } else {
                        break
                    }
                }

                is RemoteApiError.RemoteSystem -> if (
                    cause.status.value >= HttpStatusCode.InternalServerError.value &&
                    internalErrorRetries != retryConfig.retriesOnServerError
                ) {
                    internalErrorRetries++
                } else {
                    break
                }

                null -> {}

                else -> break
            }

            delay(delayTimeMillis)
            delayTimeMillis *= 2

            result = repository.changeRoute(params.tripId, routeBody)
        }

        return result
    }

    class Params(
        val tripId: Long,
        val route: List<RouteWaypoint>,
    )
}
