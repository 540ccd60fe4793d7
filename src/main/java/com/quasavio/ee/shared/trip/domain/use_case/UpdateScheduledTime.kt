/*
 * Updates a trip's scheduled time through the repository and retries failed calls with exponential
 * backoff. The first call runs before the loop. Each failure is then classified: only network
 * errors, too-many-requests client errors and remote-system errors with status 500 or above are
 * retried, each against its own limit from the default retry config. Cancellation, any other
 * failure, or a spent limit returns the latest result unchanged.
 */
package com.quasavio.ee.shared.trip.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.trip.domain.repository.TripRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.datetime.LocalDateTime

class UpdateScheduledTime(
    private val tripRepository: TripRepository,
) {
    suspend operator fun invoke(
        tripId: Long,
        scheduleAt: LocalDateTime,
    ): Result<Unit> {
        val config = RetryConfig.default
        // Each error kind has its own counter, so the repository is called at most 1 plus the sum
        // of the three limits times.
        var networkErrorRetryCount = 0
        var tooManyRequestsRetryCount = 0
        var serverErrorRetryCount = 0
        // All error kinds share this delay, and it doubles after each wait, giving 200, 400 and
        // 800 ms for the first three retries.
        var backoffDelayMs = 200L
        var result = tripRepository.updateScheduledTime(tripId, scheduleAt)

        while (true) {
            if (result.isSuccess) {
                return result
            }

            when (val error = result.exceptionOrNull()) {
                null -> {}
                is CancellationException -> return result
                is NetworkingError -> {
                    // The equality check means a limit of 2 allows two network retries, and a
                    // limit of 0 returns the first network failure at once.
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

            delay(backoffDelayMs)
            backoffDelayMs *= 2
            result = tripRepository.updateScheduledTime(tripId, scheduleAt)
        }
    }
}
