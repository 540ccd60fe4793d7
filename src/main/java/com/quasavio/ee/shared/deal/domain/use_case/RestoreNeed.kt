/*
 * Looks up one need by its reference id. It fetches the caller's needs that are in Draft,
 * Confirmed or OfferAccepted state and of type Taxi or Delivery, then picks the entry with the
 * matching id. Failed fetches are retried, with a separate count for each error kind and a
 * doubling wait between attempts. Because of these waits, the call may suspend through several
 * delays before it returns.
 */
package com.quasavio.ee.shared.deal.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.deal.data.api.NeedsDTO
import com.quasavio.ee.shared.deal.data.mapper.toNeed
import com.quasavio.ee.shared.deal.domain.model.Need
import com.quasavio.ee.shared.deal.domain.model.NeedState
import com.quasavio.ee.shared.deal.domain.model.NeedType
import com.quasavio.ee.shared.deal.domain.repository.DealRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException

class RestoreNeed(private val repository: DealRepository) {

    class Params(val referenceId: String)

    suspend operator fun invoke(params: Params): Result<Need> {
        val config = RetryConfig.default

        var attempt = 0
        var remoteNetworkErrorAttempts = 0
        var remoteClientErrorAttempts = 0
        var remoteServerErrorAttempts = 0

        /**
         * Starting backoff in milliseconds. It doubles after each wait, giving 200, 400, 800 and
         * so on, and all error kinds share it.
         */
        var delay = 200L

        attempt++
        var result: Result<NeedsDTO> =
            repository.fetchMyNeeds(listOf(NeedState.Draft, NeedState.Confirmed, NeedState.OfferAccepted), listOf(NeedType.Taxi, NeedType.Delivery))
        // Retry with exponential backoff on network errors, rate limiting and server errors
        while (result.isFailure) {
            // Each error kind has its own retry budget from RetryConfig.default. Cancellation and
            // any other error end the loop, and that failure is returned.
            when (val error = result.exceptionOrNull()) {
                is CancellationException -> break
                is NetworkingError -> {
                    // A budget of N allows N retries. With N = 2, the third network failure finds
                    // the counter at 2 and stops.
                    if (remoteNetworkErrorAttempts == config.retriesOnNetworkError) break
                    remoteNetworkErrorAttempts++
                }

                is RemoteApiError.ClientOrigin -> {
                    if (!error.isTooManyRequests || remoteClientErrorAttempts == config.retriesOnTooManyRequests) break
                    remoteClientErrorAttempts++
                }

                is RemoteApiError.RemoteSystem -> {
                    // Only 5xx statuses are retried, so a RemoteSystem error with a status below
                    // 500 stops the loop at once.
                    if (error.status.value < HttpStatusCode.InternalServerError.value || remoteServerErrorAttempts == config.retriesOnServerError) break
                    remoteServerErrorAttempts++
                }

                else -> break
            }

            kotlinx.coroutines.delay(delay)
            delay *= 2
            attempt++
            result =
                repository.fetchMyNeeds(listOf(NeedState.Draft, NeedState.Confirmed, NeedState.OfferAccepted), listOf(NeedType.Taxi, NeedType.Delivery))
        }
        if (result.isSuccess) {
            // A null needs list and a list with no matching referenceId both lead to the not-found
            // failure below. If several entries match, only the first is used.
            result.getOrThrow().needs?.let {
                val need = it.firstOrNull { it.referenceId == params.referenceId }
                if (need != null) {
                    return Result.success(need.toNeed())
                }
            }

            return Result.failure(Exception("Could not find need with referenceId ${params.referenceId}"))
        } else
            return Result.failure(result.exceptionOrNull()!!)
    }
}
