/*
 * Loads the contacts of a marketplace order and retries the repository call with a doubling delay
 * while the error looks transient. Each attempt passes the same order id and optional security
 * token. Network, too-many-requests and server errors each count against their own limit from
 * RetryConfig.default. The first success, cancellation, exhausted limit or unrecognised error ends
 * the loop and is returned.
 */
package com.quasavio.ee.shared.us_token.domain.use_case.marketplace

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.domain.model.SecurityToken
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.us_token.domain.model.marketplace.OrderContact
import com.quasavio.ee.shared.us_token.domain.repository.MarketplaceRepository

import io.ktor.http.HttpStatusCode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

class GetOrderContacts(
    private val marketplaceRepository: MarketplaceRepository
) {

    suspend operator fun invoke(
        orderId: Long,
        token: SecurityToken?
    ): Result<List<OrderContact>> {

        var config = RetryConfig.default
        // Milliseconds, doubled after each retry
        var delay = 200L

        var networkingRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0

        do {
            // The same orderId and token, which may be null, are sent on every attempt. Nothing
            // changes between retries except the wait.
            val result = marketplaceRepository.getOrderContacts(orderId, token)

            if (result.isSuccess)
                return result
            else {
                when (val error = result.exceptionOrNull()) {
                    null -> { }
                    is CancellationException -> return result
                    is NetworkingError -> {
                        if (networkingRetries == config.retriesOnNetworkError)
                            return result
                        else
                            networkingRetries++
                    }
                    is RemoteApiError.ClientOrigin -> {
                        // A ClientOrigin error is retried only when it is flagged as too many
                        // requests. Every other client error returns immediately.
                        if (error.isTooManyRequests && tooManyRequestsRetries != config.retriesOnTooManyRequests)
                            tooManyRequestsRetries++
                        else
                            return result
                    }

                    is RemoteApiError.RemoteSystem -> {
                        if (error.status.value >= HttpStatusCode.InternalServerError.value && serverErrorRetries != config.retriesOnServerError)
                            serverErrorRetries++
                        else
                            return result
                    }
                    else -> return result
                }
                // With the 200 ms start, the waits run 200, 400, 800, 1600 ms. The delay doubles
                // after every retry of any kind, so mixed errors keep lengthening it.
                delay(delay)
                delay *= 2
            }
        } while (true)
    }

}
