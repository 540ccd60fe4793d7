/*
 * Sends an agreement acceptance change through the repository and retries it on transient
 * failures, with a wait that doubles after each failed attempt. Network errors, "too many
 * requests" client errors and server errors with status 500 or above each have their own retry
 * counter, capped by RetryConfig.default. Any other failure, a cancellation, or a counter that has
 * reached its cap returns the failed Result unchanged.
 */
package com.quasavio.ee.shared.account.domain.use_case

import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class ChangeAgreementAcceptedStatus(
    private val repository: AccountRepository
) {

    operator suspend fun invoke(params: Params): Result<Unit> {
        val config = RetryConfig.Companion.default
        var networkRetries = 0
        var tooManyRequestsRetries = 0
        var serverRetries = 0
        // This one wait is shared by all error kinds: a network error followed by a 503 waits 200
        // ms, then 400 ms.
        var delayMillis = 200L
        // Retries network errors, "too many requests" and 5xx responses with doubling backoff
        while (true) {
            val result = repository.acceptAgreement(params.agreementId, params.accepted)
            if (result.isSuccess) return result
            val error = result.exceptionOrNull()
            if (error != null) {
                when {
                    error is CancellationException -> return result
                    error is NetworkingError -> {
                        // The loop ends when a counter equals its limit, so a limit of 2 allows
                        // three attempts in total.
                        if (networkRetries == config.retriesOnNetworkError) return result
                        networkRetries++
                    }
                    error is RemoteApiError.ClientOrigin -> {
                        if (!error.isTooManyRequests ||
                            tooManyRequestsRetries == config.retriesOnTooManyRequests
                        ) return result
                        tooManyRequestsRetries++
                    }
                    else -> {
                        if (error !is RemoteApiError.RemoteSystem ||
                            error.status.value < HttpStatusCode.InternalServerError.value ||
                            serverRetries == config.retriesOnServerError
                        ) return result
                        serverRetries++
                    }
                }
            }
            delay(delayMillis)
            delayMillis *= 2
        }
    }

    class Params(val agreementId: Long, val accepted: Boolean)
}
