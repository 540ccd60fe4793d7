/*
 * Turns on email, SMS and push for every communication preference type by sending one update per
 * type concurrently. Each update has its own retry loop with doubling delays. The loop retries
 * only network errors, too-many-requests client errors and 5xx server errors, each up to its limit
 * in the default retry config. After all updates finish, the first failure in type order is
 * returned, and success otherwise.
 */
package com.quasavio.ee.shared.account.domain.use_case

import com.quasavio.ee.shared.account.domain.model.CommunicationPreferences
import com.quasavio.ee.shared.account.domain.model.CommunicationPreferencesType
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

/**
 * Holds no state beyond the wrapped use case, so every invoke starts with fresh retry counters.
 */
internal class AcceptAllCommunicationPreferences(
    private val update: UpdateCommunicationPreferences,
) {
    /**
     * coroutineScope returns only after every async child has completed, and cancelling the caller
     * cancels them too.
     */
    suspend operator fun invoke(): Result<Unit> =
        coroutineScope {
            val preferences =
                CommunicationPreferences(
                    email = true,
                    sms = true,
                    push = true,
                )
            // Starts one async per enum entry, and awaitAll waits for all of them, so a failure
            // for one type does not stop the others.
            CommunicationPreferencesType.entries
                .map { type ->
                    async {
                        val retryConfig = RetryConfig.default
                        var attempt = 0
                        // Each error kind has its own counter, so with mixed errors the total
                        // retries can reach the sum of the three limits.
                        var retriesOnNetworkError = 0
                        var retriesOnTooManyRequests = 0
                        var retriesOnServerError = 0
                        // Doubles after every retry, giving waits of 200, 400 and 800 ms, so three
                        // retries add 1400 ms.
                        var waitBeforeRetryMs = 200L

                        attempt++
                        var result = update(type, preferences)
                        while (result.isFailure) {
                            val error = result.exceptionOrNull()
                            val retry =
                                when (error) {
                                    null -> {
                                        true
                                    }

                                    is CancellationException -> {
                                        // Cancellation is never retried, which ends the loop with
                                        // the failure.
                                        false
                                    }

                                    is NetworkingError -> {
                                        // Retries until the counter equals the limit, so with a
                                        // limit of 2 a third network error ends the loop.
                                        if (retriesOnNetworkError == retryConfig.retriesOnNetworkError) {
                                            false
                                        } else {
                                            retriesOnNetworkError++
                                            true
                                        }
                                    }

                                    is RemoteApiError.ClientOrigin -> {
                                        // Any other client error is returned at once without a
                                        // retry.
                                        if (!error.isTooManyRequests ||
                                            retriesOnTooManyRequests == retryConfig.retriesOnTooManyRequests
                                        ) {
                                            false
                                        } else {
                                            retriesOnTooManyRequests++
                                            true
                                        }
                                    }

                                    else -> {
                                        // Only server errors (5xx) are retried
                                        if (error !is RemoteApiError.RemoteSystem ||
                                            error.status.value < HttpStatusCode.InternalServerError.value ||
                                            retriesOnServerError == retryConfig.retriesOnServerError
                                        ) {
                                            false
                                        } else {
                                            retriesOnServerError++
                                            true
                                        }
                                    }
                                }

                            // A retry sleeps first and then sends the same update again; otherwise
                            // the last failure becomes the result.
                            if (retry) {
                                delay(waitBeforeRetryMs)
                                // Increase the backoff time for next retry (2^k * waitBeforeRetryMs).
                                waitBeforeRetryMs *= 2

                                attempt++
                                result = update(type, preferences)
                            } else {
                                break
                            }
                        }
                        result
                    }
                }.awaitAll()
                .firstOrNull { it.isFailure }
                ?: Result.success(Unit)
        }
}
