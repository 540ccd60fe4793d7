/*
 * Runs a Result-returning action repeatedly until it succeeds or hits a failure it won't retry.
 * Only network errors, too-many-requests client errors and server errors of status 500 or above
 * are retried, each under its own limit from RetryConfig. Any other failure, or a cancellation, is
 * returned at once. Waits between attempts start at 200 ms and double each time.
 */
package com.quasavio.ee.shared.core.util

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError

import io.ktor.http.HttpStatusCode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

suspend inline fun <T> executeResultWithRetry(
    retries: RetryConfig = RetryConfig.default,
    action: (Int) -> Result<T>,
): Result<T> {
    // Each failure category has its own counter, so using up one limit doesn't reduce another, but
    // the backoff wait keeps doubling across all categories.
    var networkRetries = 0
    var tooManyRequestsRetries = 0
    var serverErrorRetries = 0
    var waitMillis = 200L
    var attempt = 0
    while (true) {
        // action receives the zero-based attempt number: 0, 1, 2 and so on.
        val result = action(attempt++)
        if (result.isSuccess)
            return result

        val error = result.exceptionOrNull()
        if (error != null) {
            when(error) {
                is CancellationException -> return result
                is NetworkingError -> {
                    // With a limit of 2, repeated network errors run the action three times, with
                    // waits of 200 ms and 400 ms between runs.
                    if (networkRetries == retries.retriesOnNetworkError)
                        return result

                    networkRetries++
                }
                is RemoteApiError.ClientOrigin ->
                    when {
                        error.isTooManyRequests -> {
                            if (tooManyRequestsRetries == retries.retriesOnTooManyRequests)
                                return result

                            tooManyRequestsRetries++
                        }
                        else -> return result
                    }
                is RemoteApiError.RemoteSystem -> {
                    when {
                        // A RemoteSystem error with a status below 500 is returned without a
                        // retry.
                        error.status.value < HttpStatusCode.InternalServerError.value -> return result
                        else -> {
                            if (serverErrorRetries == retries.retriesOnServerError)
                                return result

                            serverErrorRetries++
                        }
                    }
                }
                else -> return result
            }
        }

        // Exponential backoff between attempts
        delay(waitMillis)
        waitMillis *= 2
    }
}
