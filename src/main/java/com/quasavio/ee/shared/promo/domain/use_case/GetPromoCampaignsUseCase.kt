/*
 * Loads promo campaigns with the retry rules used for applying a code. Network errors,
 * too-many-requests client errors and remote statuses of 500 or above are retried, each up to its
 * own cap from RetryConfig.default. Any other failure returns at once.
 */
package com.quasavio.ee.shared.promo.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.promo.domain.entity.PromoCampaign
import com.quasavio.ee.shared.promo.domain.repository.PromoRepository

import io.ktor.http.HttpStatusCode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

class GetPromoCampaignsUseCase(
    private val repository: PromoRepository
) {
    suspend operator fun invoke(): Result<List<PromoCampaign>> {
        val retryConfig = RetryConfig.default
        var networkRetries = 0
        var tooManyRequestsRetries = 0
        var serverRetries = 0
        // Doubles after every retry, whatever the error kind, giving waits of 200, 400, 800 ms and
        // so on.
        var delayTime = 200L
        var attempt = 0

        attempt++
        var result = repository.getCampaigns()

        while (true) {
            if (result.isSuccess) return result
            val error = result.exceptionOrNull()
            // A cancellation failure is passed straight back, so a cancelled caller does not wait
            // through further delays.
            when (error) {
                is CancellationException -> return result
                is NetworkingError -> {
                    // Equality with the cap ends the loop; a cap of 0 means the first failure of
                    // this kind is returned.
                    if (networkRetries == retryConfig.retriesOnNetworkError) return result
                    else networkRetries++
                }
                is RemoteApiError.ClientOrigin -> {
                    if (error.isTooManyRequests) {
                        if (tooManyRequestsRetries == retryConfig.retriesOnTooManyRequests) return result
                        else tooManyRequestsRetries++
                    } else return result
                }
                is RemoteApiError.RemoteSystem -> {
                    // A RemoteSystem status below 500 counts as final and is not retried.
                    if (error.status.value >= HttpStatusCode.InternalServerError.value) {
                        if (serverRetries == retryConfig.retriesOnServerError) return result
                        else serverRetries++
                    } else return result
                }
                null -> {}
                else -> return result
            }
            delay(delayTime)
            delayTime *= 2
            attempt++
            result = repository.getCampaigns()
        }
    }
}
