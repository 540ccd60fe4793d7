/*
 * Fetches the agreement the user still has to accept. It retries transient failures by the same
 * rules as AcceptAgreement but uses the limits in RetryConfig.maxValue. Network errors,
 * too-many-requests client errors and server errors each keep their own counter. Any other
 * failure, or a cancellation, returns at once. A successful Result is returned as is, including
 * one that holds null.
 */
package com.quasavio.ee.shared.delivery.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.delivery.domain.model.LegalAgreement
import com.quasavio.ee.shared.delivery.domain.repository.LegalRepository

import io.ktor.http.HttpStatusCode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

class GetUnacceptedAgreement(private val legalRepository: LegalRepository) {
    suspend operator fun invoke(): Result<LegalAgreement?> {
        val retryConfig = RetryConfig.maxValue
        var networkErrorRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        var delayMillis = 200L
        // Retries with exponential backoff, counting each kind of failure separately
        while (true) {
            val result = legalRepository.getUnacceptedAgreement()
            if (result.isSuccess) return result
            val error = result.exceptionOrNull()
            if (error != null) {
                // Returning here lets a cancelled coroutine stop instead of being retried.
                if (error is CancellationException) return result
                if (error is NetworkingError) {
                    if (networkErrorRetries == retryConfig.retriesOnNetworkError) return result
                    networkErrorRetries++
                } else if (error is RemoteApiError.ClientOrigin) {
                    if (!error.isTooManyRequests ||
                        tooManyRequestsRetries == retryConfig.retriesOnTooManyRequests
                    ) return result
                    tooManyRequestsRetries++
                } else {
                    // For example, a RemoteSystem error with status 503 is retried, while one with
                    // status 499 returns immediately.
                    if (error !is RemoteApiError.RemoteSystem ||
                        error.status.value < HttpStatusCode.InternalServerError.value ||
                        serverErrorRetries == retryConfig.retriesOnServerError
                    ) return result
                    serverErrorRetries++
                }
            }
            delay(delayMillis)
            // Doubling gives waits of 200, 400 and 800 ms before the second, third and fourth
            // calls.
            delayMillis *= 2
        }
    }
}
