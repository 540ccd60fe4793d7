/*
 * Sends one location to the server through TripRepository and resends it after network, rate-limit
 * or server failures. Each kind has a separate retry counter limited by RetryConfig.default. There
 * is one shared pause that starts at 200 ms and doubles after every retry. The first success is
 * returned, as is any failure that is cancelled, not retryable or past its kind's limit.
 */
package com.quasavio.ee.shared.trip.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.trip.domain.repository.TripRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class ShareLocation(private val repository: TripRepository) {

    /**
     * Share GPS location with server. If call fails because of network error, too many requests
     * or server error, retry with predefined policy ([RetryConfig]). Retries are counted
     * separately per error kind.
     */
    suspend operator fun invoke(latLng: LatLng): Result<Unit> {
        val retryConfig = RetryConfig.default

        // The counters start at zero. A limit of 1 lets that kind cause one resend before its
        // failure is returned.
        var networkErrorCount = 0
        var serverErrorCount = 0
        var clientErrorTooManyCount = 0
        // The wait is in milliseconds, so the fourth retry in a row waits 1600 ms.
        var waitDuration = 200L

        while (true) {
            val result = repository.shareLocation(latLng)
            if (result.isSuccess) return result

            val error = result.exceptionOrNull() ?: return result
            // A cancelled send is returned as it is, so the loop stops rather than resending.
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
                    // Any client error other than too many requests is returned at once.
                    if (error.isTooManyRequests && clientErrorTooManyCount != retryConfig.retriesOnTooManyRequests) {
                        clientErrorTooManyCount++
                    } else {
                        return result
                    }
                }
                is RemoteApiError.RemoteSystem -> {
                    // Only statuses of 500 and above count as retryable server errors.
                    if (error.status.value >= HttpStatusCode.InternalServerError.value &&
                        serverErrorCount != retryConfig.retriesOnServerError
                    ) {
                        serverErrorCount++
                    } else {
                        return result
                    }
                }
                else -> return result
            }

            delay(waitDuration)

            // The wait doubles after every retry of any kind: 200, 400, 800 ms.
            waitDuration *= 2
        }
    }
}
