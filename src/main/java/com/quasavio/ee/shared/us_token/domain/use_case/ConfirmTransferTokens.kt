/*
 * Confirms a pending token transfer with a code, retrying the repository call on certain failures.
 * A local recursive function makes the call and, on failure, decides by error type whether to wait
 * and call itself again. The retry budget and the delay live in variables it captures, so every
 * attempt shares them. When no retry applies, the original failed Result is returned unchanged,
 * and a success is returned as is.
 */
package com.quasavio.ee.shared.us_token.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.us_token.domain.model.Transfer
import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.delay
import java.util.concurrent.CancellationException

class ConfirmTransferTokens(
    private val repository: UsTokenRepository,
) {
    /**
     * Pairs the transfer to confirm, whose id is sent, with the confirmation code sent alongside
     * it.
     */
    class Params(
        val transfer: Transfer,
        val code: String,
    )

    suspend operator fun invoke(params: Params): Result<Unit> {
        /**
         * Only the network-error retry count comes from RetryConfig.default; the too-many-requests
         * and server-error counts stay as RetryConfig.none sets them.
         */
        val retryConfig =
            RetryConfig.none.copy(
                retriesOnNetworkError = RetryConfig.default.retriesOnNetworkError,
            )
        /**
         * Counts down per error kind; each retry decrements only the counter for the error that
         * caused it.
         */
        var remainingRetries = retryConfig
        // Delay before the next attempt, doubled after every retry.
        var retryDelayMillis = 200L

        /**
         * Recursion depth is bounded by the sum of the three retry counts.
         */
        suspend fun transfer(): Result<Unit> =
            repository
                .confirmTransfer(id = params.transfer.id, code = params.code)
                .onFailure { throwable ->
                    when (throwable) {
                        is CancellationException -> {
                            // Ignored.
                        }

                        is NetworkingError -> {
                            // At zero the failure falls through, and onFailure returns the
                            // original failed Result.
                            when (remainingRetries.retriesOnNetworkError) {
                                0 -> {
                                    // No retries left.
                                }

                                else -> {
                                    remainingRetries =
                                        remainingRetries.copy(
                                            retriesOnNetworkError = remainingRetries.retriesOnNetworkError - 1,
                                        )
                                    // One delay value serves all error kinds, so even mixed
                                    // failures keep growing it: 200 ms, then 400, then 800.
                                    delay(retryDelayMillis)
                                    retryDelayMillis *= 2
                                    // onFailure is inline, so this return leaves transfer()
                                    // itself, and the retried Result replaces the failed one.
                                    return transfer()
                                }
                            }
                        }

                        is RemoteApiError.ClientOrigin -> {
                            when {
                                // Client errors other than too-many-requests are never retried.
                                !throwable.isTooManyRequests -> {
                                    // Ignored.
                                }

                                else ->
                                    when (remainingRetries.retriesOnTooManyRequests) {
                                        0 -> {
                                            // No retries left.
                                        }

                                        else -> {
                                            remainingRetries =
                                                remainingRetries.copy(
                                                    retriesOnTooManyRequests = remainingRetries.retriesOnTooManyRequests - 1,
                                                )
                                            delay(retryDelayMillis)
                                            retryDelayMillis *= 2
                                            return transfer()
                                        }
                                    }
                            }
                        }

                        is RemoteApiError.RemoteSystem -> {
                            when {
                                // Only statuses of 500 and above are retried; lower remote-system
                                // statuses fail straight away.
                                throwable.status.value < HttpStatusCode.InternalServerError.value -> {
                                    // Ignored.
                                }

                                else ->
                                    when (remainingRetries.retriesOnServerError) {
                                        0 -> {
                                            // No retries left.
                                        }

                                        else -> {
                                            remainingRetries =
                                                remainingRetries.copy(
                                                    retriesOnServerError = remainingRetries.retriesOnServerError - 1,
                                                )
                                            delay(retryDelayMillis)
                                            retryDelayMillis *= 2
                                            return transfer()
                                        }
                                    }
                            }
                        }

                        else -> {
                            // Other Throwable. Ignored.
                        }
                    }
                }

        /**
         * First attempt; any retries happen inside this call.
         */
        return transfer()
    }
}
