/*
 * Fetches one need by id through the repository, retrying failed fetches with doubling delays,
 * then maps the final DTO result to a Need. Network errors, too-many-requests client errors and
 * remote-system errors with status 500 or above each have their own retry budget from
 * RetryConfig.default. Cancellation, any other failure or a used-up budget ends the loop, and that
 * failure is returned as is.
 */
package com.quasavio.ee.shared.deal.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.deal.data.api.NeedDTO
import com.quasavio.ee.shared.deal.data.mapper.toNeed
import com.quasavio.ee.shared.deal.domain.model.Need
import com.quasavio.ee.shared.deal.domain.repository.DealRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class GetNeed(
    private val repository: DealRepository,
) {
    /**
     * The loop keeps the latest Result, so whatever ends it, success or a final failure, is what
     * gets mapped and returned.
     */
    suspend operator fun invoke(params: Params): Result<Need> {
        val config = RetryConfig.default
        var attempt = 0
        var networkErrorRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        var delayMillis = 200L
        var result: Result<NeedDTO>
        // Retries with exponential backoff, with separate limits per error kind
        while (true) {
            attempt++
            result = repository.fetchNeed(params.id)
            if (result.isSuccess) break
            val error = result.exceptionOrNull()
            if (error != null) {
                if (error is CancellationException) break
                if (error is NetworkingError) {
                    // Budgets are checked with ==, and the counters are never reset when the error
                    // kind changes, so mixed failures can add up to more calls than any single
                    // budget allows.
                    if (networkErrorRetries == config.retriesOnNetworkError) break
                    networkErrorRetries++
                } else if (error is RemoteApiError.ClientOrigin) {
                    if (!error.isTooManyRequests || tooManyRequestsRetries == config.retriesOnTooManyRequests) break
                    tooManyRequestsRetries++
                } else {
                    // Reached for anything that is neither a network nor a client error; only
                    // remote-system errors with status 500 or above are retried.
                    if (error !is RemoteApiError.RemoteSystem ||
                        error.status.value < HttpStatusCode.InternalServerError.value ||
                        serverErrorRetries == config.retriesOnServerError
                    ) break
                    serverErrorRetries++
                }
            }
            // The wait doubles after every retry whatever the error kind: 200, 400, 800 ms and so
            // on.
            delay(delayMillis)
            delayMillis *= 2
        }
        return result
            .map { it.toNeed() }
    }

    class Params(
        val id: Long,
    )
}
