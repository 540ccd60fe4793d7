/*
 * Fetches payment settings for a trip from the repository, retrying transient failures before
 * giving up. The repository's Result is returned as is on success or on the first error that is
 * not retried, so callers see its own exception. Network errors, too-many-requests client errors
 * and RemoteSystem errors of status 500 and above are retried, each up to its own limit from
 * RetryConfig.default.
 */
package com.quasavio.ee.shared.payment.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.payment.domain.model.PaymentSettings
import com.quasavio.ee.shared.payment.domain.model.TripPaymentSettingsParams
import com.quasavio.ee.shared.payment.domain.repository.PaymentRepository

import io.ktor.http.HttpStatusCode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

class GetTripPaymentSettings(
    private val paymentRepository: PaymentRepository
) {
    suspend operator fun invoke(params: TripPaymentSettingsParams): Result<PaymentSettings> {
        // Retry with exponential backoff on network, rate-limit and server errors
        val config = RetryConfig.default
        var attempt = 0
        var networkRetries = 0
        var tooManyRequestsRetries = 0
        var serverRetries = 0
        // Waits grow 200, 400, 800 ms and so on, shared across error kinds, so mixed failures
        // still back off.
        var delayMillis = 200L
        while (true) {
            attempt++
            val result = paymentRepository.fetchTripSettings(params)
            if (result.isSuccess) return result
            val error = result.exceptionOrNull()
            if (error != null) {
                when {
                    // Cancellation is returned at once so a cancelled caller is never delayed or
                    // fetched again.
                    error is CancellationException -> return result
                    error is NetworkingError -> {
                        if (networkRetries == config.retriesOnNetworkError) return result
                        networkRetries++
                    }
                    error is RemoteApiError.ClientOrigin -> {
                        // Client errors other than too-many-requests are returned without retry.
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
}
