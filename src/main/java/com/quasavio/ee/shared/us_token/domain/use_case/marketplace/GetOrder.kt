/*
 * Loads one marketplace order by id and retries the repository call with a doubling delay on
 * errors treated as transient. It returns the first success, or the first error that is not
 * retried. Network errors, too-many-requests errors and server errors each keep their own counter,
 * checked against the matching limit in RetryConfig.default, so each kind is capped separately.
 * Cancellation and any other error are returned at once.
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

class GetOrder(
    private val repository: MarketplaceRepository
) {

    suspend operator fun invoke(id: Long): Result<MarketplaceOrder> {

        var config = RetryConfig.default
        // Milliseconds, doubled after each retry
        var delay = 200L

        var networkingRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0

        do {
            val result = repository.getOrder(id)

            if (result.isSuccess)
                return result
            else {
                when (val error = result.exceptionOrNull()) {
                    null -> { }
                    is CancellationException -> return result
                    is NetworkingError -> {
                        // The counter starts at zero. With a limit of 3, the fourth network
                        // failure is returned after three retries.
                        if (networkingRetries == config.retriesOnNetworkError)
                            return result
                        else
                            networkingRetries++
                    }
                    is RemoteApiError.ClientOrigin -> {
                        if (error.isTooManyRequests && tooManyRequestsRetries != config.retriesOnTooManyRequests)
                            tooManyRequestsRetries++
                        else
                            return result
                    }

                    is RemoteApiError.RemoteSystem -> {
                        // Only statuses of 500 or above are retried. A RemoteSystem error with a
                        // lower status is returned as is.
                        if (error.status.value >= HttpStatusCode.InternalServerError.value && serverErrorRetries != config.retriesOnServerError)
                            serverErrorRetries++
                        else
                            return result
                    }
                    else -> return result
                }
                // Waits 200, 400, 800 ms and so on. The delay is shared across all error kinds, so
                // it keeps growing whatever mix of errors occurs.
                delay(delay)
                delay *= 2
            }
        } while (true)
    }

}
