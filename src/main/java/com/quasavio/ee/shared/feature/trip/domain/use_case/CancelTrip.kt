/*
 * Sends a trip cancellation with a reason id and message, and repeats the call after failures. It
 * uses the same schedule as the route price use case: delays start at 200 ms and double each time.
 * Network errors, too-many-requests client errors and server statuses of 500 or above each have
 * their own limit from RetryConfig.default. Every other failure, and cancellation, returns the
 * latest result immediately.
 */
package com.quasavio.ee.shared.feature.trip.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.feature.trip.domain.repository.TripRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class CancelTrip(
    private val repository: TripRepository,
) {

    suspend operator fun invoke(params: Params): Result<Unit> {
        // Retry with doubling delay; each error kind has its own retry limit
        val config = RetryConfig.default
        var networkRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        var delayMillis = 200L
        // The same id, reason and message are resent on each retry.
        var result = repository.cancel(
            id = params.tripId,
            reason = params.reasonId,
            message = params.reasonMessage
        )
        while (result.isFailure) {
            val error = result.exceptionOrNull()
            if (error != null) {
                // Returns instead of waiting, so a cancelled caller gets the failure without
                // another request.
                if (error is CancellationException) return result
                if (error is NetworkingError) {
                    if (networkRetries == config.retriesOnNetworkError) return result
                    networkRetries++
                } else if (error is RemoteApiError.ClientOrigin) {
                    if (!error.isTooManyRequests || tooManyRequestsRetries == config.retriesOnTooManyRequests) {
                        return result
                    }
                    tooManyRequestsRetries++
                } else {
                    // A RemoteSystem error below 500, such as 409, or any error type not checked
                    // above, is returned without a retry.
                    if (error !is RemoteApiError.RemoteSystem ||
                        error.status.value < HttpStatusCode.InternalServerError.value ||
                        serverErrorRetries == config.retriesOnServerError
                    ) return result
                    serverErrorRetries++
                }
            }
            delay(delayMillis)
            delayMillis *= 2
            result = repository.cancel(
                id = params.tripId,
                reason = params.reasonId,
                message = params.reasonMessage
            )
        }
        // Reached only on success, because every failure path inside the loop returns early.
        return result
    }

    class Params(
        val tripId: Long,
        val reasonId: Int,
        val reasonMessage: String,
    )

}
