/*
 * Creates a trip and returns the repository's Result<Long>, retrying failed calls under the same
 * budgets as trip cancellation. Network errors, too-many-requests client errors and server errors
 * of 500 or above each count separately against RetryConfig.default. All three share one delay
 * that doubles after each attempt. Cancellation, any other error, or an error whose limit is used
 * up ends the loop with the last failed Result.
 */
package com.quasavio.ee.shared.trip.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.trip.domain.model.CreateTripParams
import com.quasavio.ee.shared.trip.domain.repository.TripRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class CreateTrip(
    private val tripRepository: TripRepository
) {
    suspend operator fun invoke(params: CreateTripParams): Result<Long> {
        var retryConfig = RetryConfig.default
        var msDelay: Long = 200
        var networkingErrorCount = 0
        var clientTooManyErrorCount = 0
        var remoteServerErrorCount = 0
        var res = tripRepository.create(params)

        while(!res.isSuccess) {
            res.exceptionOrNull()?.let {
                when(it) {
                    is CancellationException -> {
                        return res
                    }
                    is NetworkingError -> {
                        if(networkingErrorCount != retryConfig.retriesOnNetworkError) {
                            networkingErrorCount += 1
                        } else return res
                    }
                    is RemoteApiError.ClientOrigin -> {
                        // A client error other than too-many-requests is final; a
                        // too-many-requests error becomes final only once its counter reaches the
                        // limit.
                        if(!it.isTooManyRequests || (it.isTooManyRequests && clientTooManyErrorCount == retryConfig.retriesOnTooManyRequests))
                            return res
                        else clientTooManyErrorCount += 1
                    }
                    is RemoteApiError.RemoteSystem -> {
                        // A RemoteSystem error with status below 500 is never retried, whatever
                        // its counter.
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
            res = tripRepository.create(params)
        }

        return res
    }
}
