/*
 * Fetches the ride reasons for a company id and retries failed fetches with a wait that starts at
 * 200 ms and doubles. Only network errors, too-many-requests client errors and server errors at
 * 500 or above trigger a retry, each capped by its own limit in RetryConfig.default. The first
 * error of another kind, or one whose limit is used up, is returned unchanged, and a success ends
 * the loop.
 */
package com.quasavio.ee.shared.trip.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.trip.domain.model.RideReason
import com.quasavio.ee.shared.trip.domain.repository.TripRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class GetContractRideReasons(
    private val repository: TripRepository
) {
    suspend operator fun invoke(companyId: Long): Result<List<RideReason>> {
        var retryConfig = RetryConfig.default
        var msDelay: Long = 200
        var networkingErrorCount = 0
        var clientTooManyErrorCount = 0
        var remoteServerErrorCount = 0
        var res = repository.fetchContractRideReasons(companyId)

        while (!res.isSuccess) {
            res.exceptionOrNull()?.let {
                when (it) {
                    is CancellationException -> {
                        // Cancellation is passed back without a retry, so the loop does not hold
                        // up the cancelled coroutine.
                        return res
                    }

                    is NetworkingError -> {
                        if (networkingErrorCount != retryConfig.retriesOnNetworkError) {
                            networkingErrorCount += 1
                        } else return res
                    }

                    is RemoteApiError.ClientOrigin -> {
                        if (!it.isTooManyRequests || (it.isTooManyRequests && clientTooManyErrorCount == retryConfig.retriesOnTooManyRequests))
                            return res
                        else clientTooManyErrorCount += 1
                    }

                    is RemoteApiError.RemoteSystem -> {
                        if (it.status.value >= HttpStatusCode.InternalServerError.value &&
                            remoteServerErrorCount != retryConfig.retriesOnServerError
                        )
                            remoteServerErrorCount += 1
                        else return res
                    }

                    else -> {
                        return res
                    }
                }
            }
            // Suspends between attempts; three retries add waits of 200 + 400 + 800 = 1400 ms.
            delay(msDelay)
            msDelay *= 2
            res = repository.fetchContractRideReasons(companyId)
        }

        return res
    }
}
