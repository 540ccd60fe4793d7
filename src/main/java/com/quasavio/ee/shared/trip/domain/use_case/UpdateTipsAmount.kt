/*
 * Sends updated tip data for a trip through the repository and retries failures with the same
 * policy as the scheduled-time update. Network errors, too-many-requests client errors and server
 * errors of status 500 or above are retried, each up to its own limit from the default retry
 * config, with a wait that starts at 200 ms and doubles. Any other failure, cancellation, or a
 * spent limit returns the latest result as is.
 */
package com.quasavio.ee.shared.trip.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.trip.domain.model.UpdateTipsAmountData
import com.quasavio.ee.shared.trip.domain.repository.TripRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class UpdateTipsAmount(
    private val repository: TripRepository,
) {
    suspend operator fun invoke(data: UpdateTipsAmountData): Result<Unit> {
        val config = RetryConfig.default
        var networkErrorRetryCount = 0
        var tooManyRequestsRetryCount = 0
        var serverErrorRetryCount = 0
        var backoffDelayMs = 200L
        // The same data object is sent again on every retry.
        var result = repository.updateTipsAmount(data)

        while (true) {
            if (result.isSuccess) {
                return result
            }

            when (val error = result.exceptionOrNull()) {
                null -> {}
                is CancellationException -> return result
                is NetworkingError -> {
                    if (networkErrorRetryCount == config.retriesOnNetworkError) {
                        return result
                    }
                    networkErrorRetryCount += 1
                }

                is RemoteApiError.ClientOrigin -> {
                    if (!error.isTooManyRequests) {
                        return result
                    }
                    if (tooManyRequestsRetryCount == config.retriesOnTooManyRequests) {
                        return result
                    }
                    tooManyRequestsRetryCount += 1
                }

                is RemoteApiError.RemoteSystem -> {
                    // A remote-system error with a status below 500, such as 404, is returned at
                    // once. Only 500 and above count toward the server-error limit.
                    if (error.status.value < HttpStatusCode.InternalServerError.value) {
                        return result
                    }
                    if (serverErrorRetryCount == config.retriesOnServerError) {
                        return result
                    }
                    serverErrorRetryCount += 1
                }

                else -> return result
            }

            // The order is: wait, double the delay, then call again. If the coroutine is cancelled
            // during the wait, delay throws instead of producing a Result.
            delay(backoffDelayMs)
            backoffDelayMs *= 2
            result = repository.updateTipsAmount(data)
        }
    }
}
