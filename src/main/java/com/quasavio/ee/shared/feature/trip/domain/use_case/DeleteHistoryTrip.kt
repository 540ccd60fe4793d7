/*
 * Deletes a trip by id through the repository's deleteTrip and retries on failure with exponential
 * back-off. Each failing cause is sorted first. Network errors, too-many-requests client errors
 * and server errors with status 500 or above are retried until their own RetryConfig.maxValue
 * counter runs out. Any other cause stops the loop. The final result is returned as is.
 */
package com.quasavio.ee.shared.feature.trip.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.feature.trip.domain.repository.TripRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class DeleteHistoryTrip(
    private val repository: TripRepository,
) {
    suspend operator fun invoke(tripId: Long): Result<Unit> {
        val retryConfig = RetryConfig.maxValue
        var networkRetries = 0
        var badRequestRetries = 0
        var internalErrorRetries = 0
        var delayTimeMillis = 200L

        var result = repository.deleteTrip(tripId)

        while (result.isFailure) {
            // A CancellationException cause stops retrying at once, so no further delay or call
            // runs and that failure is returned.
            when (val cause = result.exceptionOrNull()) {
                is CancellationException -> break

                is NetworkingError -> {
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
                    // Only RemoteSystem errors with status 500 or above reach this increment; a
                    // lower status breaks out.
                    internalErrorRetries++
                } else {
                    break
                }

                null -> {}

                else -> break
            }

            delay(delayTimeMillis)
            delayTimeMillis *= 2

            result = repository.deleteTrip(tripId = tripId)
        }

        return result
    }
}
