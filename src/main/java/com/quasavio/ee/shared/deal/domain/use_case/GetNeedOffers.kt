/*
 * Fetches the offers for one need through the repository, retrying failures with the same per-kind
 * budgets and doubling delays as the single-need lookup. It then turns the DTO into domain offers
 * tagged with that need's id. Cancellation, errors that are not retried, or a used-up budget end
 * the loop and return the last failure unchanged.
 */
package com.quasavio.ee.shared.deal.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.deal.data.api.NeedOffersDTO
import com.quasavio.ee.shared.deal.domain.model.NeedOffer
import com.quasavio.ee.shared.deal.domain.model.toNeedOffer
import com.quasavio.ee.shared.deal.domain.repository.DealRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class GetNeedOffers(
    private val repository: DealRepository,
) {
    suspend operator fun invoke(params: Params): Result<List<NeedOffer>> {
        val config = RetryConfig.default
        var attempt = 0
        var networkErrorRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        var delayMillis = 200L
        var result: Result<NeedOffersDTO>
        // Retries with exponential backoff, with separate limits per error kind
        while (true) {
            attempt++
            result = repository.fetchNeedOffers(params.needId)
            if (result.isSuccess) break
            val error = result.exceptionOrNull()
            if (error != null) {
                // Cancellation comes back as a failure straight away, with no delay and no retry.
                if (error is CancellationException) break
                if (error is NetworkingError) {
                    if (networkErrorRetries == config.retriesOnNetworkError) break
                    networkErrorRetries++
                } else if (error is RemoteApiError.ClientOrigin) {
                    // Client errors other than too-many-requests are never retried.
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
            // With a server-error budget of 2 and three 503s in a row, the calls happen at 0, 200
            // and 600 ms, and then the third failure is returned.
            delay(delayMillis)
            delayMillis *= 2
        }
        return result
            .map { dto ->
                dto.offers?.map { it.toNeedOffer(params.needId) } ?: emptyList()
            }
    }

    class Params(
        val needId: Long,
    )
}
