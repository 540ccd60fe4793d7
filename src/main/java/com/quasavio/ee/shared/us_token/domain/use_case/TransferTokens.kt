/*
 * Sends a token transfer through the repository and repeats the identical call after retryable
 * failures. Each pass reads the last error, then either stops or bumps that error kind's counter,
 * waits and calls again. The final result is mapped onto the caller's transfer.
 */
package com.quasavio.ee.shared.us_token.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.us_token.domain.model.Transfer
import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository

import io.ktor.http.HttpStatusCode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

class TransferTokens(private val repository: UsTokenRepository) {
    suspend operator fun invoke(
        params: Params,
    ): Result<Transfer> {
        // Network errors use the default retry count, all other limits come from RetryConfig.none
        val retries = RetryConfig.none.copy(RetryConfig.default.retriesOnNetworkError)
        // The counters are kept separately per error kind, so a mix of kinds can add up to the sum
        // of their limits in retries.
        var networkingRetries = 0
        var backOffRetries = 0
        var rsRetries = 0
        var delayValue = 200L

        var result = repository.transfer(
            params.transfer.recipientFirstname,
            params.transfer.recipientLastname,
            params.transfer.recipientPhoneNumber,
            params.transfer.amount,
        )

        // Retry with exponential backoff while the error is retryable and its limit is not reached
        while (result.isFailure) {
            // The non-null assertion holds because the loop runs only while result is a failure,
            // and a failure always carries an exception.
            val error = result.exceptionOrNull()!!

            if (error is CancellationException) {
                break
            }

            when (error) {
                is NetworkingError -> {
                    // The counter is checked before it is incremented, so a limit of N allows
                    // exactly N network retries, and a limit of 0 stops at the first one.
                    if (networkingRetries == retries.retriesOnNetworkError) break
                    networkingRetries++
                }

                is RemoteApiError.ClientOrigin -> {
                    if (!error.isTooManyRequests || backOffRetries == retries.retriesOnTooManyRequests) break
                    backOffRetries++
                }

                is RemoteApiError.RemoteSystem -> {
                    if (error.status.value < HttpStatusCode.InternalServerError.value || rsRetries == retries.retriesOnServerError) break

                    rsRetries++
                }

                else -> break
            }

            // The wait is shared by all error kinds and doubles after each retry: 200 ms, then 400
            // ms, then 800 ms, whichever kind failed.
            delay(delayValue)
            delayValue *= 2

            result = repository.transfer(
                params.transfer.recipientFirstname,
                params.transfer.recipientLastname,
                params.transfer.recipientPhoneNumber,
                params.transfer.amount,
            )
        }

        // On success, the caller's transfer is copied with the returned transferId as the first
        // copy argument. Its other fields come from params, not from the response.
        return result.map { transfer -> params.transfer.copy(transfer.transferId) }
    }

    class Params(
        val transfer: Transfer,
    )
}
