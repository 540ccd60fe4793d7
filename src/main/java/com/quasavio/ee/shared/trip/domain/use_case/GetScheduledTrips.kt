/*
 * Fetches the scheduled trips from TripRepository and repeats the request after network,
 * rate-limit or server failures. Each of the three counters is checked against its own
 * RetryConfig.default limit. A single wait time doubles after each retry. Any success ends the
 * loop, and so does any failure whose kind is out of retries or not retryable.
 */
package com.quasavio.ee.shared.trip.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.trip.domain.model.ScheduledTrip
import com.quasavio.ee.shared.trip.domain.repository.TripRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class GetScheduledTrips(private val tripRepository: TripRepository) {

    /**
     * Fetch scheduled trips. If call fails because of network error, too many requests or server error,
     * retry with predefined policy ([RetryConfig]). Retries are counted separately per error kind.
     */
    suspend operator fun invoke(): Result<List<ScheduledTrip>> {
        val retryConfig = RetryConfig.default

        // Each counter counts only retries of its own kind. A network failure therefore does not
        // use up the server-error limit.
        var networkErrorCount = 0
        var serverErrorCount = 0
        var clientErrorTooManyCount = 0
        // The delay grows from 200 ms: after three retries of mixed kinds the waits were 200, 400
        // and 800 ms.
        var waitDuration = 200L

        while (true) {
            val result = tripRepository.fetchScheduled()
            if (result.isSuccess) {
                return result
            }

            val error = result.exceptionOrNull() ?: return result
            // Cancellation is passed back to the caller and never leads to another attempt.
            if (error is CancellationException) {
                return result
            }
            when (error) {
                is NetworkingError -> {
                    if (networkErrorCount == retryConfig.retriesOnNetworkError) {
                        return result
                    }
                    networkErrorCount++
                }
                is RemoteApiError.ClientOrigin -> {
                    // A client error is retried only when it signals too many requests and that
                    // limit is not reached yet.
                    if (error.isTooManyRequests && clientErrorTooManyCount != retryConfig.retriesOnTooManyRequests) {
                        clientErrorTooManyCount++
                    } else {
                        return result
                    }
                }
                is RemoteApiError.RemoteSystem -> {
                    // A server-side status of 500 or above is retried until its limit is reached.
                    // A lower status returns straight away.
                    if (error.status.value >= HttpStatusCode.InternalServerError.value &&
                        serverErrorCount != retryConfig.retriesOnServerError) {
                        serverErrorCount++
                    } else {
                        return result
                    }
                }
                else -> return result
            }

            delay(waitDuration)

            // Doubling happens whichever branch allowed the retry, so mixed error kinds still
            // lengthen the pause.
            waitDuration *= 2
        }
    }
}
