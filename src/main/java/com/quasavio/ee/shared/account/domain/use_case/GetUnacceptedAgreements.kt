/*
 * Fetches the unaccepted agreements from the repository and retries failed fetches with a doubling
 * delay. It then filters a successful list by token flag and drops delivery agreements. Each
 * retryable error kind has its own counter, capped by the matching limit in RetryConfig.maxValue.
 * Any other failure ends the loop and is returned unchanged.
 */
package com.quasavio.ee.shared.account.domain.use_case

import com.quasavio.ee.shared.account.domain.model.Agreement
import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/**
 * Returns the agreements the user has not accepted yet, excluding delivery agreements.
 * When [usToken] is given, only agreements whose token flag matches it are returned.
 */
class GetUnacceptedAgreements(private val repository: AccountRepository) {
    suspend operator fun invoke(usToken: Boolean? = null, forceReload: Boolean = false): Result<List<Agreement>> {
        val config = RetryConfig.maxValue
        var networkErrorRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        // The backoff starts at 200 ms and doubles after each wait (200, 400, 800 ms and so on),
        // shared across all error kinds.
        var delayMillis = 200L
        var result = repository.getUnacceptedAgreements(forceReload)
        // Retry with exponential backoff on network, rate-limit and server errors
        while (result.isFailure) {
            when (val error = result.exceptionOrNull()) {
                is CancellationException -> break
                is NetworkingError -> {
                    // The check runs before the increment, so exactly retriesOnNetworkError
                    // retries happen, and a limit of 0 means none.
                    if (networkErrorRetries == config.retriesOnNetworkError) break
                    networkErrorRetries++
                }
                is RemoteApiError.ClientOrigin -> {
                    // Client errors other than too-many-requests end the loop at once.
                    if (!error.isTooManyRequests || tooManyRequestsRetries == config.retriesOnTooManyRequests) break
                    tooManyRequestsRetries++
                }
                is RemoteApiError.RemoteSystem -> {
                    // Only 5xx statuses are retried: 503 continues, while 404 breaks.
                    if (error.status.value < HttpStatusCode.InternalServerError.value ||
                        serverErrorRetries == config.retriesOnServerError
                    ) break
                    serverErrorRetries++
                }
                null -> Unit
                else -> break
            }
            delay(delayMillis)
            delayMillis *= 2
            result = repository.getUnacceptedAgreements(forceReload)
        }
        return result.map { agreements ->
            agreements.filter { agreement ->
                val isFlaggedAndShouldBeExcluded = usToken != null && agreement.isTokenAgreement != usToken
                !isFlaggedAndShouldBeExcluded && !agreement.isDeliveryAgreement
            }
        }
    }
}
