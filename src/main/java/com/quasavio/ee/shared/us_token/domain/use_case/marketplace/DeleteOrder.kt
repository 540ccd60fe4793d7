/*
 * Deletes a marketplace order by id through the repository and repeats the call while the failure
 * looks transient. The loop ends with the last Result on the first success, on a cancellation, on
 * a client error other than too-many-requests, on any error that is not a server error, or when
 * that error kind's budget runs out.
 */
package com.quasavio.ee.shared.us_token.domain.use_case.marketplace

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.us_token.domain.repository.MarketplaceRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class DeleteOrder(
    private val repository: MarketplaceRepository
) {

    // Retries with a doubling delay; each error kind has its own retry budget.
    suspend operator fun invoke(id: Long): Result<Unit> {
        val config = RetryConfig.default
        var networkErrorRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        // All error kinds share one delay sequence, so the waits run 200, 400, 800 ms and so on,
        // whichever budget was used.
        var delayMillis = 200L
        while (true) {
            val result = repository.deleteOrder(id)
            if (result.isSuccess) return result
            when (val error = result.exceptionOrNull()) {
                null -> Unit
                is CancellationException -> return result
                is NetworkingError -> {
                    // A budget of N allows N retries, so up to N+1 calls can end in a network
                    // error before that error is returned.
                    if (networkErrorRetries == config.retriesOnNetworkError) return result
                    networkErrorRetries++
                }
                is RemoteApiError.ClientOrigin -> {
                    if (!error.isTooManyRequests || tooManyRequestsRetries == config.retriesOnTooManyRequests) {
                        return result
                    }
                    tooManyRequestsRetries++
                }
                else -> {
                    // Only RemoteSystem errors with status 500 or above are retried; a
                    // RemoteSystem 404 or any other exception type returns at once.
                    if (error !is RemoteApiError.RemoteSystem ||
                        error.status.value < HttpStatusCode.InternalServerError.value ||
                        serverErrorRetries == config.retriesOnServerError
                    ) {
                        return result
                    }
                    serverErrorRetries++
                }
            }
            delay(delayMillis)
            delayMillis *= 2
        }
    }

}
