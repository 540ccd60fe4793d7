/*
 * Deletes a draft trip by id through the repository and retries on certain failures. Network
 * errors, too-many-requests client errors and server errors with status 500 or above each count
 * against their own limit from RetryConfig.maxValue. Any other cause, including cancellation, ends
 * the loop. Between tries it waits 200 ms, doubling the wait each time, and it returns the last
 * result.
 */
package com.quasavio.ee.shared.feature.trip.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.feature.trip.domain.repository.TripRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class DeleteDraftTrip(
    private val repository: TripRepository,
) {
    suspend operator fun invoke(params: Params): Result<Unit> {
        val retryConfig = RetryConfig.maxValue
        var networkRetries = 0
        var badRequestRetries = 0
        var internalErrorRetries = 0
        var delayTimeMillis = 200L

        var result = repository.deleteDraft(id = params.tripId)

        while (result.isFailure) {
            when (val cause = result.exceptionOrNull()) {
                is CancellationException -> break

                is NetworkingError -> {
                    if (networkRetries == retryConfig.retriesOnNetworkError) break
                    networkRetries++
                }

                is RemoteApiError.ClientOrigin -> {
                    // Only too-many-requests client errors are retried; any other client error is
                    // returned at once.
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

            // Reached only after a retry was counted; every break above skips the wait and returns
            // the failing result.
            delay(delayTimeMillis)
            delayTimeMillis *= 2

            result = repository.deleteDraft(id = params.tripId)
        }

        return result
    }

    class Params(
        val tripId: Long
    )
}
