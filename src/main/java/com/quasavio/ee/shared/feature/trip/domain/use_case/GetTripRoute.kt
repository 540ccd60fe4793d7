/*
 * Loads a trip's route from the repository, retrying failed fetches with a doubling delay and a
 * separate retry budget per error kind taken from RetryConfig, then converts the fetched data into
 * a TripRoute. A failure that is not retried, or that outlasts its budget, is returned as is,
 * because map only transforms a success.
 */
package com.quasavio.ee.shared.feature.trip.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.feature.trip.domain.model.RouteWaypoint
import com.quasavio.ee.shared.feature.trip.domain.model.TripRoute
import com.quasavio.ee.shared.feature.trip.domain.repository.TripRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class GetTripRoute(
	private val repository: TripRepository
) {
	class Params(
		val tripId: Long,
		val retryCount: Int = 3
	)

	suspend operator fun invoke(params: Params): Result<TripRoute> {
		val config = RetryConfig(params.retryCount)
		var networkErrorRetries = 0
		var tooManyRequestsRetries = 0
		var serverErrorRetries = 0
		/**
		 * Doubles after each wait, so three retries wait 200, 400 and 800 ms before the second,
		 * third and fourth fetch.
		 */
		var delayMillis = 200L

		var res = repository.fetchRoute(params.tripId)
		// Retry with exponential backoff, each error kind has its own retry budget
		while (res.isFailure) {
			val e = res.exceptionOrNull()
			if (e != null) {
				when {
					e is CancellationException -> break
					e is NetworkingError -> {
						if (networkErrorRetries == config.retriesOnNetworkError) break
						networkErrorRetries++
					}
					e is RemoteApiError.ClientOrigin -> {
						// Only a too-many-requests client error is retried; any other client error
						// stops the loop at once.
						if (!e.isTooManyRequests || tooManyRequestsRetries == config.retriesOnTooManyRequests) break
						tooManyRequestsRetries++
					}
					// A remote system error is retried only at status 500 or above while its
					// budget remains; anything else falls to else and stops.
					e is RemoteApiError.RemoteSystem &&
						e.status.value >= HttpStatusCode.InternalServerError.value &&
						serverErrorRetries != config.retriesOnServerError -> serverErrorRetries++
					else -> break
				}
			}
			delay(delayMillis)
			delayMillis *= 2
			res = repository.fetchRoute(params.tripId)
		}

		return res.map { dto ->
			TripRoute(
				waypoints = dto.points
					.sortedBy { it.order }
					.mapIndexed { index, p ->
						RouteWaypoint(
							id = p.id,
							lat = p.lat,
							lng = p.lng,
							street = p.address ?: "",
							visited = p.isVisited == true || index == 0,
							placeId = p.placeId,
							order = p.order
						)
					},
				plannedPolyline = dto.plannedPolyline?.takeIf { it.isNotBlank() },
				remainingPolyline = dto.remainingPolyline?.takeIf { it.isNotBlank() }
			)
		}
	}
}
