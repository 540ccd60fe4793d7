/*
 * Creates a marketplace chat for an order. It retries the same repository call with doubling
 * delays when the failure is a network error, a too-many-requests client error or a server error
 * of 500 or above. Every limit comes from RetryConfig.default, and any other failure is returned
 * immediately.
 */
package com.quasavio.ee.shared.us_token.domain.use_case.marketplace

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.us_token.domain.model.marketplace.Chat
import com.quasavio.ee.shared.us_token.domain.repository.MarketplaceRepository

import io.ktor.http.HttpStatusCode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

class CreateChat(
    private val marketplaceRepository: MarketplaceRepository,
) {
    suspend operator fun invoke(orderId: Long): Result<com.quasavio.ee.shared.us_token.domain.model.marketplace.Chat> {
        val retries = RetryConfig.default
        var networkingRetries = 0
        var backOffRetries = 0
        var rsRetries = 0
        var delayValue = 200L

        var result = marketplaceRepository.createChat(orderId)

        // Retry with exponential backoff while the error is retryable and its limit is not reached
        while (result.isFailure) {
            val error = result.exceptionOrNull()!!

            // A cancellation is returned as it is and is never counted or retried.
            if (error is CancellationException) {
                return result
            }

            when (error) {
                is NetworkingError -> {
                    if (networkingRetries == retries.retriesOnNetworkError) return result
                    networkingRetries++
                }

                is RemoteApiError.ClientOrigin -> {
                    // Client errors other than too-many-requests are returned at once.
                    // Too-many-requests errors are retried only up to their own limit.
                    if (!error.isTooManyRequests || backOffRetries == retries.retriesOnTooManyRequests) return result
                    backOffRetries++
                }

                is RemoteApiError.RemoteSystem -> {
                    if (error.status.value < HttpStatusCode.InternalServerError.value || rsRetries == retries.retriesOnServerError) return result

                    rsRetries++
                }

                else -> return result
            }

            // With two retries the waits are 200 ms, then 400 ms, for three calls in total.
            delay(delayValue)
            delayValue *= 2

            result = marketplaceRepository.createChat(orderId)
        }

        return result
    }
}
