/*
 * Signs in with a phone number and PIN code by calling the account repository's login in a loop
 * and retrying transient failures with a shared exponential backoff. Network errors,
 * too-many-requests client errors and remote errors with status 500 or above each have their own
 * retry counter, bounded by RetryConfig.maxValue. Any other failure, or a counter that has reached
 * its limit, ends the loop with that failed result.
 */
package com.quasavio.ee.shared.account.domain.use_case

import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class SignIn(
    private val repository: AccountRepository,
) {
    suspend operator fun invoke(phoneNumber: String, pinCode: String): Result<Unit> {
        // Each limit counts retries, not calls: with a limit of 2, the repository is called at
        // most three times, and the third failure of that kind is returned.
        val config = RetryConfig.maxValue
        var networkErrorRetries = 0
        var tooManyRequestErrorRetries = 0
        var serverErrorRetries = 0
        // One delay is shared by all error kinds and doubles after every retry, giving waits of
        // 200, 400 and 800 ms and so on.
        var delayMs = 200L

        while (true) {
            // Discards the login value so that callers see only success or failure.
            val result = repository.login(phoneNumber, pinCode).map { }
            if (result.isSuccess) {
                return Result.success(Unit)
            }

            when (val error = result.exceptionOrNull()) {
                null -> {}

                is CancellationException -> return result

                is NetworkingError -> {
                    if (networkErrorRetries == config.retriesOnNetworkError) {
                        return result
                    }
                    networkErrorRetries++
                }

                is RemoteApiError.ClientOrigin -> {
                    when {
                        error.isTooManyRequests -> {
                            if (tooManyRequestErrorRetries
                                == config.retriesOnTooManyRequests
                            ) {
                                return result
                            }
                            tooManyRequestErrorRetries++
                        }

                        else -> return result
                    }
                }

                is RemoteApiError.RemoteSystem -> {
                    when {
                        error.status.value >= HttpStatusCode.InternalServerError.value -> {
                            if (serverErrorRetries == config.retriesOnServerError) {
                                return result
                            }
                            serverErrorRetries++
                        }

                        else -> return result
                    }
                }

                else -> return result
            }

            delay(delayMs)
            delayMs *= 2
        }
    }
}
