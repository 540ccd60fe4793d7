/*
 * Sends a new price for a need to the repository and, on success, returns the caller's need with
 * that price set. Failed updates are retried with the same per-error-kind budgets and doubling
 * delay as the need lookup. When retrying stops, the last failure is returned.
 */
package com.quasavio.ee.shared.deal.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.deal.domain.model.Need
import com.quasavio.ee.shared.deal.domain.repository.DealRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException

class UpdateNeed(private val repository: DealRepository) {

    class Params(val need: Need, val newPrice: Float)

    suspend operator fun invoke(params: Params): Result<Need> {
        val config = RetryConfig.default

        var attempt = 0
        var remoteNetworkErrorAttempts = 0
        var remoteClientErrorAttempts = 0
        var remoteServerErrorAttempts = 0

        var delay = 200L

        attempt++
        var result: Result<Unit> =
            repository.updateNeed(params.need.id, params.newPrice)
        // Retry with exponential backoff on network errors, rate limiting and server errors
        while (result.isFailure) {
            // The three counters are independent, so alternating error kinds can add up to more
            // attempts than any single budget. A ClientOrigin error other than too-many-requests,
            // or a status below 500, stops the loop at once.
            when (val error = result.exceptionOrNull()) {
                is CancellationException -> break
                is NetworkingError -> {
                    if (remoteNetworkErrorAttempts == config.retriesOnNetworkError) break
                    remoteNetworkErrorAttempts++
                }

                is RemoteApiError.ClientOrigin -> {
                    if (!error.isTooManyRequests || remoteClientErrorAttempts == config.retriesOnTooManyRequests) break
                    remoteClientErrorAttempts++
                }

                is RemoteApiError.RemoteSystem -> {
                    if (error.status.value < HttpStatusCode.InternalServerError.value || remoteServerErrorAttempts == config.retriesOnServerError) break
                    remoteServerErrorAttempts++
                }

                else -> break
            }

            // Waits 200 ms before the first retry, then 400, 800 and so on.
            kotlinx.coroutines.delay(delay)
            delay *= 2
            attempt++
            result = repository.updateNeed(params.need.id, params.newPrice)
        }
        /**
         * The returned need is a local copy with only the price changed. Nothing is read back from
         * the server, because updateNeed yields Unit.
         */
        if (result.isSuccess) {
            return Result.success(
                params.need.copy(
                    price = params.newPrice
                )
            )
        } else
            return Result.failure(result.exceptionOrNull()!!)
    }
}
