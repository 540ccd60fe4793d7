/*
 * Triggers a refresh of the deal config through the repository, using the same per-kind retry
 * budgets and doubling delays as the other fetch use cases. A success is reduced to Unit, so
 * callers learn only whether the refresh worked.
 */
package com.quasavio.ee.shared.deal.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.deal.data.api.DealConfigDTO
import com.quasavio.ee.shared.deal.domain.repository.DealRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class RefreshDealConfig(
    private val repository: DealRepository,
) {
    suspend operator fun invoke(): Result<Unit> {
        val config = RetryConfig.default
        var attempt = 0
        var networkErrorRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        var delayMillis = 200L
        var result: Result<DealConfigDTO>
        // Retries with exponential backoff, with separate limits per error kind
        while (true) {
            attempt++
            result = repository.refreshConfig()
            if (result.isSuccess) break
            val error = result.exceptionOrNull()
            if (error != null) {
                // Cancellation ends the loop at once, and the cancellation failure is what the
                // caller gets back.
                if (error is CancellationException) break
                if (error is NetworkingError) {
                    if (networkErrorRetries == config.retriesOnNetworkError) break
                    networkErrorRetries++
                } else if (error is RemoteApiError.ClientOrigin) {
                    if (!error.isTooManyRequests || tooManyRequestsRetries == config.retriesOnTooManyRequests) break
                    tooManyRequestsRetries++
                } else {
                    // A RemoteSystem error below 500 is not retried, and neither is any error type
                    // outside the three handled kinds.
                    if (error !is RemoteApiError.RemoteSystem ||
                        error.status.value < HttpStatusCode.InternalServerError.value ||
                        serverErrorRetries == config.retriesOnServerError
                    ) break
                    serverErrorRetries++
                }
            }
            delay(delayMillis)
            // Delays have no cap; the number of waits is bounded only by the three budgets
            // combined.
            delayMillis *= 2
        }
        // The fetched DTO is discarded; only success or failure is reported.
        return result
            .map {}
    }
}
