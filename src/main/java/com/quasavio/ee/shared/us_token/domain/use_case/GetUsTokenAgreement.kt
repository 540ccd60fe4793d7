/*
 * Fetches a us-token agreement by id, retrying failed calls with a doubling delay, and returns a
 * new UsTokenAgreement with the requested id and the fetched content. Each error kind has its own
 * retry budget from RetryConfig.default. Cancellation, client errors other than too-many-requests,
 * remote errors below 500 and any other error type stop retrying at once and return the last
 * failure.
 */
package com.quasavio.ee.shared.us_token.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.us_token.domain.model.UsTokenAgreement
import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.delay
import java.util.concurrent.CancellationException

class GetUsTokenAgreement(private val repository: UsTokenRepository) {

    suspend operator fun invoke(id: Long) : Result<UsTokenAgreement> {
        val config = RetryConfig.default
        var networkErrorRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        // Starts at 200 ms and doubles after every wait, so retries pause 200, 400, 800 ms and so
        // on.
        var delayMillis = 200L
        var attempt = 1
        // Retries with exponential backoff on network, rate-limit and server errors
        var result = repository.getUsTokenAgreement(id)
        while (!result.isSuccess) {
            val error = result.exceptionOrNull()
            if (error != null) {
                if (error is CancellationException) break
                if (error is NetworkingError) {
                    if (networkErrorRetries == config.retriesOnNetworkError) break
                    networkErrorRetries++
                } else if (error is RemoteApiError.ClientOrigin) {
                    if (!error.isTooManyRequests || tooManyRequestsRetries == config.retriesOnTooManyRequests) break
                    tooManyRequestsRetries++
                } else {
                    if (error !is RemoteApiError.RemoteSystem ||
                        error.status.value < HttpStatusCode.InternalServerError.value ||
                        serverErrorRetries == config.retriesOnServerError
                    ) break
                    serverErrorRetries++
                }
            }
            delay(delayMillis)
            delayMillis *= 2
            attempt++
            result = repository.getUsTokenAgreement(id)
        }
        // The fetched content must be non-null; Result.map rethrows what its transform throws, so
        // a null content leaves invoke as an exception rather than as a failed Result.
        return result.map { agreement ->
            UsTokenAgreement(
                id = id,
                content = agreement.content!!
            )
        }
    }
}
