/*
 * Accepts an offer on a need by its id and retries failed calls after a delay that doubles each
 * time. Each error kind has its own retry cap from RetryConfig.default, but all kinds share one
 * delay. So a network retry followed by a server retry waits 200 ms and then 400 ms.
 */
package com.quasavio.ee.shared.deal.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.deal.domain.model.NeedOffer
import com.quasavio.ee.shared.deal.domain.repository.DealRepository
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.delay
import java.util.concurrent.CancellationException

class AcceptNeedOffer(private val repository: DealRepository) {
    class Params(val offer: NeedOffer)

    suspend operator fun invoke(params: Params): Result<Unit> {
        val config = RetryConfig.default
        /**
         * Starting delay in milliseconds. It doubles after every retry, whichever error caused it.
         */
        var currentDelay = 200L
        var networkRetries = 0
        var tooManyRequestsRetries = 0
        var serverRetries = 0
        // Retries with exponential backoff, limited separately per error kind.
        while (true) {
            val result = repository.acceptNeedOffer(params.offer.id)
            if (result.isSuccess) return result

            result.exceptionOrNull()?.let { error ->
                if (error is CancellationException) return result

                when {
                    error is NetworkingError -> {
                        if (networkRetries == config.retriesOnNetworkError) return result
                        networkRetries++
                    }
                    error is RemoteApiError.ClientOrigin -> {
                        // Only a client error flagged as too many requests is retried. Any other
                        // client-side error is returned at once.
                        if (!error.isTooManyRequests || tooManyRequestsRetries == config.retriesOnTooManyRequests) return result
                        tooManyRequestsRetries++
                    }
                    // A remote system error whose status is below internal server error falls
                    // through to the else branch and is returned without a retry.
                    error is RemoteApiError.RemoteSystem && error.status.value >= HttpStatusCode.InternalServerError.value -> {
                        if (serverRetries == config.retriesOnServerError) return result
                        serverRetries++
                    }
                    else -> return result
                }
            }

            delay(currentDelay)
            currentDelay *= 2
        }
    }
}
