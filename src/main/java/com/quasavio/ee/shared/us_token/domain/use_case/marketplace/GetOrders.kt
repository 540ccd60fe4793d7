/*
 * Fetches one page of marketplace orders from the repository and retries transient failures with a
 * growing delay before returning the last Result. Each pass of the loop makes one repository call.
 * Success, cancellation, or an error that is not retryable or has used up its retries returns that
 * attempt's result to the caller. Otherwise the coroutine suspends for the current delay, doubles
 * the delay and tries again.
 */
package com.quasavio.ee.shared.us_token.domain.use_case.marketplace

import com.quasavio.ee.shared.core.data.model.Order
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrder
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType
import com.quasavio.ee.shared.us_token.domain.repository.MarketplaceRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class GetOrders(
    private val marketplaceRepository: MarketplaceRepository,
) {

    suspend operator fun invoke(
        myOrders: Boolean?,
        type: MarketplaceOrderType?,
        limit: Int,
        offset: Int,
    ): Result<List<MarketplaceOrder>> {
        // Limits come from RetryConfig.default, and each of the three counters below is checked
        // against its own limit. The delay is shared by all error kinds, so mixed failures still
        // lengthen it.
        val retries = RetryConfig.default
        // Delay in milliseconds before the next attempt: 200, then 400, 800 and 1600 as failures
        // continue.
        var timeout = 200L
        var networkErrorRetries = 0
        var clientErrorRetries = 0
        var serverErrorRetries = 0
        // Retries retryable failures with a doubling delay until the per-error-kind limit is reached
        while (true) {
            val result = marketplaceRepository.getOrders(
                isMyOrders = myOrders,
                type = type,
                limit = limit,
                offset = offset,
                order = when (type) {
                    // The sort direction follows the order type: no type sends no direction, buy
                    // lists go descending and sell lists go ascending.
                    null -> null
                    MarketplaceOrderType.BUY -> Order.DESC
                    MarketplaceOrderType.SELL -> Order.ASC
                }
            )
            if (result.isSuccess) return result

            // Cancellation is returned at once instead of retried, so a cancelled caller is not
            // kept waiting in the loop.
            result.exceptionOrNull()?.let { error ->
                if (error is CancellationException) return result
                when (error) {
                    is NetworkingError -> {
                        // The check comes before the increment, so a limit of N allows N retries
                        // after the first failure, and a limit of 0 returns the first network
                        // error.
                        if (networkErrorRetries == retries.retriesOnNetworkError) {
                            return result
                        }
                        networkErrorRetries++
                    }

                    is RemoteApiError.ClientOrigin -> {
                        // Among client errors only too-many-requests is retried; every other
                        // client error is returned as it is.
                        if (!error.isTooManyRequests) return result
                        if (clientErrorRetries == retries.retriesOnTooManyRequests) {
                            return result
                        }
                        clientErrorRetries++
                    }

                    is RemoteApiError.RemoteSystem -> {
                        // Statuses below 500 are returned unchanged, while 500 and above count
                        // toward the server-error limit.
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
            // For example, two network failures followed by a success wait 200 ms and then 400 ms,
            // for three calls in all.
            delay(timeout)
            timeout *= 2
        }
    }

}
