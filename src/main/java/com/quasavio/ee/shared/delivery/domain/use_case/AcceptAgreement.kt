/*
 * Accepts an agreement by id through LegalRepository and repeats the call on transient failures
 * until the per-kind limit in RetryConfig.default is reached. Each failed attempt counts as a
 * network error, a too-many-requests error or a server error. Any other failure, or a
 * cancellation, ends the loop at once. The first success or the last failure is returned
 * unchanged.
 */
package com.quasavio.ee.shared.delivery.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.delivery.domain.repository.LegalRepository

import io.ktor.http.HttpStatusCode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

class AcceptAgreement(private val legalRepository: LegalRepository) {
    suspend operator fun invoke(id: Long): Result<Unit> {
        val retryConfig = RetryConfig.default
        var networkErrorRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        // All failure kinds share this delay, so the waits run 200, 400, 800 ms and onward
        // whichever kind caused them.
        var delayMillis = 200L
        // Retries with exponential backoff, counting each kind of failure separately
        while (true) {
            val result = legalRepository.acceptAgreement(id)
            if (result.isSuccess) return result
            val error = result.exceptionOrNull()
            if (error != null) {
                if (error is CancellationException) return result
                if (error is NetworkingError) {
                    // A limit of 2 allows three calls: the first two failures see counts 0 and 1
                    // and retry, and the third failure sees 2 and returns.
                    if (networkErrorRetries == retryConfig.retriesOnNetworkError) return result
                    networkErrorRetries++
                } else if (error is RemoteApiError.ClientOrigin) {
                    if (!error.isTooManyRequests ||
                        tooManyRequestsRetries == retryConfig.retriesOnTooManyRequests
                    ) return result
                    tooManyRequestsRetries++
                } else {
                    // Client-origin errors are handled above, so this branch retries only
                    // RemoteSystem errors with a status of 500 or above.
                    if (error !is RemoteApiError.RemoteSystem ||
                        error.status.value < HttpStatusCode.InternalServerError.value ||
                        serverErrorRetries == retryConfig.retriesOnServerError
                    ) return result
                    serverErrorRetries++
                }
            }
            delay(delayMillis)
            delayMillis *= 2
        }
    }
}
