/*
 * Fetches the profile from the repository and retries transient failures with doubling waits.
 * Network errors, "too many requests" client errors and server errors with status 500 and up each
 * count against their own limit from RetryConfig.default. Other client errors, statuses below 500,
 * cancellation or a reached limit end the loop with the failed Result.
 */
package com.quasavio.ee.shared.account.domain.use_case

import com.quasavio.ee.shared.account.domain.model.Profile
import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class GetProfile(private val repository: AccountRepository) {

    suspend operator fun invoke(): Result<Profile> {
        val config = RetryConfig.default
        var networkRetries = 0
        var tooManyRequestsRetries = 0
        var serverRetries = 0
        // Starts at 200 ms and doubles after every retried failure of any kind, so the fourth wait
        // is 1600 ms.
        var delayMillis = 200L
        // Retries network errors, "too many requests" and 5xx responses with doubling backoff
        while (true) {
            val result = repository.getProfile()
            if (result.isSuccess) return result
            val error = result.exceptionOrNull()
            if (error != null) {
                when {
                    error is CancellationException -> return result
                    error is NetworkingError -> {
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
                        // Errors not handled by the branches above are returned at once unless
                        // they are RemoteSystem errors, and RemoteSystem statuses under 500 are
                        // also returned without a retry.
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
}
