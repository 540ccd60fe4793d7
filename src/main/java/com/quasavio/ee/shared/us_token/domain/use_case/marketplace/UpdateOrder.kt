/*
 * Sends an updated marketplace order to the repository and retries transient failures with a
 * doubling delay, using the same rules as the order-list fetch in GetOrders. Network errors,
 * too-many-requests responses and server statuses of 500 and above are retried up to their own
 * limits. Success, cancellation, any other error, or a used-up limit returns that attempt's
 * Result.
 */
package com.quasavio.ee.shared.us_token.domain.use_case.marketplace

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrder
import com.quasavio.ee.shared.us_token.domain.repository.MarketplaceRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class UpdateOrder(
    private val repository: MarketplaceRepository,
) {

    suspend operator fun invoke(order: MarketplaceOrder): Result<MarketplaceOrder> {
        // There are three independent counters, one per retryable error kind, each checked against
        // its RetryConfig.default limit; the delay is shared across all of them.
        val retries = RetryConfig.default
        var timeout = 200L
        var networkErrorRetries = 0
        var clientErrorRetries = 0
        var serverErrorRetries = 0
        // Each pass resubmits the same order object, and the loop ends only through one of the
        // returns below.
        while (true) {
            val result = repository.updateOrder(order)
            if (result.isSuccess) return result

            // Cancellation returns at once, so the coroutine does not delay and retry after being
            // cancelled.
            result.exceptionOrNull()?.let { error ->
                if (error is CancellationException) return result
                when (error) {
                    is NetworkingError -> {
                        if (networkErrorRetries == retries.retriesOnNetworkError) {
                            return result
                        }
                        networkErrorRetries++
                    }

                    is RemoteApiError.ClientOrigin -> {
                        // Client errors other than too-many-requests fail immediately. Rate
                        // limiting is retried up to its limit, which is checked before the counter
                        // is incremented.
                        if (!error.isTooManyRequests) return result
                        if (clientErrorRetries == retries.retriesOnTooManyRequests) {
                            return result
                        }
                        clientErrorRetries++
                    }

                    is RemoteApiError.RemoteSystem -> {
                        // Only statuses of 500 and above count as retryable server errors; lower
                        // statuses are returned unchanged.
                        if (error.status.value < HttpStatusCode.InternalServerError.value) {
                            return result
                        }
                        if (serverErrorRetries == retries.retriesOnServerError) {
                            return result
                        }
                        serverErrorRetries++
                    }

                    else -> return result
                }
            }
            // The delay goes 200, 400, 800 ms, so three retries wait 1400 ms in total before the
            // fourth attempt.
            delay(timeout)
            timeout *= 2
        }
    }
}
