/*
 * Fetches a trip's paid-cancellation info, retrying transient failures, and maps the response into
 * a domain model. Each failed result is classified, checked against its own retry counter from the
 * config, and followed by a doubling delay before the repository is called again. Cancellation and
 * errors that are not retried end the loop, and the last failure is returned.
 */
package com.quasavio.ee.shared.feature.trip.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.feature.trip.domain.model.TripCancelChargeInfo
import com.quasavio.ee.shared.feature.trip.domain.repository.TripRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class GetTripCancelChargeInfo(
    private val repository: TripRepository
) {
    suspend operator fun invoke(tripId: Long): Result<TripCancelChargeInfo> {
        val config = RetryConfig.default
        var serverErrorRetries = 0
        var tooManyRequestsRetries = 0
        var networkErrorRetries = 0
        // The delay is shared by all error kinds and doubles each round, so waits run 200, 400,
        // 800 ms and on.
        var delayMillis = 200L
        var attempt = 1
        var result = repository.getPaidCancelInfo(id = tripId)
        // Retries with a doubling delay on network errors, rate limiting and server errors,
        // each kind up to its own limit from the config.
        while (result.isFailure) {
            val error = result.exceptionOrNull()
            if (error != null) {
                // Stops at once on cancellation, so no further delay or call follows.
                if (error is CancellationException) {
                    break
                }
                if (error is NetworkingError) {
                    if (networkErrorRetries == config.retriesOnNetworkError) break
                    networkErrorRetries++
                } else if (error is RemoteApiError.ClientOrigin) {
                    // Only client errors flagged as too-many-requests are retried; any other
                    // client error ends the loop.
                    if (!error.isTooManyRequests || tooManyRequestsRetries == config.retriesOnTooManyRequests) break
                    tooManyRequestsRetries++
                } else {
                    // Only remote system errors with status 500 or above retry; for example, a 503
                    // retries until serverErrorRetries reaches its limit, while a 404 here stops.
                    if (error !is RemoteApiError.RemoteSystem ||
                        error.status.value < HttpStatusCode.InternalServerError.value ||
                        serverErrorRetries == config.retriesOnServerError
                    ) break
                    serverErrorRetries++
                }
            }
            delay(delayMillis)
            delayMillis *= 2
            attempt++
            result = repository.getPaidCancelInfo(id = tripId)
        }
        // Null fields fall back: a null isPaid means no charge, price becomes 0f and currency an
        // empty string.
        return result.map { dto ->
            TripCancelChargeInfo(
                charge = dto.isPaid == true,
                price = dto.price ?: 0f,
                currency = dto.currency?.sign.orEmpty()
            )
        }
    }
}
