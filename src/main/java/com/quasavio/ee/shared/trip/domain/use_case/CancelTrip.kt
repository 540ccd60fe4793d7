/*
 * Cancels a trip through the repository and retries failed calls with a doubling delay while the
 * error kind and its own limit in RetryConfig.default allow it. Network errors, too-many-requests
 * client errors and server errors with status 500 or above each keep a separate counter, but they
 * share one delay, so mixed failures still lengthen the wait. Cancellation and any other failure
 * are returned at once.
 */
package com.quasavio.ee.shared.trip.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.trip.domain.model.CancelTripParams
import com.quasavio.ee.shared.trip.domain.repository.TripRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class CancelTrip(
    private val tripRepository: TripRepository
) {
    suspend operator fun invoke(tripId: Long, params: CancelTripParams): Result<Unit> {
        var retryConfig = RetryConfig.default
        // Waits run 200, 400, 800 ms and so on, doubling after every retry whichever error caused
        // it.
        var msDelay: Long = 200
        var networkingErrorCount = 0
        var clientTooManyErrorCount = 0
        var remoteServerErrorCount = 0
        var res = tripRepository.cancel(tripId, params)

        while(!res.isSuccess) {
            res.exceptionOrNull()?.let {
                when(it) {
                    is CancellationException -> {
                        return res
                    }
                    is NetworkingError -> {
                        // The check uses !=, so a limit of 2 allows the first call plus two
                        // retries, and the third network failure is returned; a limit of 0 allows
                        // no retry.
                        if(networkingErrorCount != retryConfig.retriesOnNetworkError) {
                            networkingErrorCount += 1
                        } else return res
                    }
                    is RemoteApiError.ClientOrigin -> {
                        if(!it.isTooManyRequests || (it.isTooManyRequests && clientTooManyErrorCount == retryConfig.retriesOnTooManyRequests))
                            return res
                        else clientTooManyErrorCount += 1
                    }
                    is RemoteApiError.RemoteSystem -> {
                        if (it.status.value >= HttpStatusCode.InternalServerError.value &&
                            remoteServerErrorCount != retryConfig.retriesOnServerError)
                            remoteServerErrorCount += 1
                        else return res
                    }
                    else -> {
                        return res
                    }
                }
            }
            delay(msDelay)
            msDelay *= 2
            res = tripRepository.cancel(tripId, params)
        }

        return res
    }
}
