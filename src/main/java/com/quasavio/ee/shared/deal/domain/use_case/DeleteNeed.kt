/*
 * Deletes a need by id and retries on network errors, too-many-requests responses and server
 * errors with status 500 or above, each up to its own cap from RetryConfig.default. Any other
 * failure, including cancellation, is returned as is.
 */
package com.quasavio.ee.shared.deal.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.deal.domain.repository.DealRepository
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.delay
import java.util.concurrent.CancellationException

class DeleteNeed(private val repository: DealRepository) {
    class Params(val needId: Long)

    suspend operator fun invoke(params: Params): Result<Unit> {
        val config = RetryConfig.default
        var currentDelay = 200L
        var networkRetries = 0
        var tooManyRequestsRetries = 0
        var serverRetries = 0
        // Retries with exponential backoff, limited separately per error kind.
        while (true) {
            val result = repository.deleteNeed(params.needId)
            if (result.isSuccess) return result

            // A cancellation failure is handed back immediately instead of being retried, so a
            // cancelled caller does not wait through further attempts.
            result.exceptionOrNull()?.let { error ->
                if (error is CancellationException) return result

                when {
                    error is NetworkingError -> {
                        if (networkRetries == config.retriesOnNetworkError) return result
                        networkRetries++
                    }
                    error is RemoteApiError.ClientOrigin -> {
                        if (!error.isTooManyRequests || tooManyRequestsRetries == config.retriesOnTooManyRequests) return result
                        tooManyRequestsRetries++
                    }
                    error is RemoteApiError.RemoteSystem && error.status.value >= HttpStatusCode.InternalServerError.value -> {
                        if (serverRetries == config.retriesOnServerError) return result
                        serverRetries++
                    }
                    else -> return result
                }
            }

            // The wait runs only after a retry counter was incremented, so the final failing
            // attempt returns without sleeping.
            delay(currentDelay)
            currentDelay *= 2
        }
    }
}
