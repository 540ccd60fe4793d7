/*
 * Submits a marketplace order and repeats the submission with the same order object after
 * retryable failures. It stops on the first failure whose kind is not retried, or whose counter
 * has reached its RetryConfig.default limit. The result of the last call is returned unchanged.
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

class CreateOrder(
    private val repository: MarketplaceRepository,
) {
    suspend operator fun invoke(
        order: MarketplaceOrder,
    ): Result<MarketplaceOrder> {
        val retries = RetryConfig.default
        var networkingRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        var delayValue = 200L

        var result = repository.createOrder(order)

        // Retry with exponential backoff while the error is retryable and its limit is not reached
        while (result.isFailure) {
            val error = result.exceptionOrNull()!!

            if (error is CancellationException) return result

            when (error) {
                is NetworkingError -> {
                    // Each counter is compared before it is incremented, so a limit of N allows N
                    // retries of that kind. The loop therefore makes at most one call more than
                    // the sum of all three limits.
                    if (networkingRetries == retries.retriesOnNetworkError) return result
                    networkingRetries++
                }

                is RemoteApiError.ClientOrigin -> {
                    if (!error.isTooManyRequests || tooManyRequestsRetries == retries.retriesOnTooManyRequests) return result
                    tooManyRequestsRetries++
                }

                is RemoteApiError.RemoteSystem -> {
                    // Remote-system errors with a status below 500 end the loop, while 500 and
                    // above are retried.
                    if (error.status.value < HttpStatusCode.InternalServerError.value || serverErrorRetries == retries.retriesOnServerError) return result

                    serverErrorRetries++
                }

                else -> return result
            }

            delay(delayValue)
            delayValue *= 2

            result = repository.createOrder(order)
        }

        return result
    }
}
