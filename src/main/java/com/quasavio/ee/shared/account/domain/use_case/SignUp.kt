/*
 * Registers an account for a phone number and security token through the account repository, then
 * marks payment onboarding as not completed. Transient failures are retried with exponential
 * backoff under RetryConfig.default limits. Network errors, too-many-requests client errors and
 * remote errors with status 500 or above are retried, each against its own counter. Any other
 * error ends the loop at once and is returned.
 */
package com.quasavio.ee.shared.account.domain.use_case

import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.account.domain.repository.PaymentRepository
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.domain.model.SecurityToken
import com.quasavio.ee.shared.core.util.RetryConfig
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class SignUp(
    private val repository: AccountRepository,
    private val paymentRepository: PaymentRepository,
) {
    suspend operator fun invoke(phoneNumber: String, securityToken: SecurityToken): Result<Unit> {
        val config = RetryConfig.default
        var networkErrorRetries = 0
        var tooManyRequestErrorRetries = 0
        var serverErrorRetries = 0
        var delayMs = 200L

        while (true) {
            val result = repository.register(phoneNumber, securityToken)
            if (result.isSuccess) {
                // Runs only after a successful registration, so a failed or cancelled registration
                // leaves the onboarding flag as it was.
                paymentRepository.setOnBoardingCompleted(false)
                return result
            }

            // Cancellation is returned at once and is never retried.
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
                        // Only statuses of 500 and above are retried; a remote error with a lower
                        // status is returned as it is.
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
            // Reached only after a counter has been incremented. With a network limit of 1, the
            // loop waits 200 ms before the second call, and a second network failure is then
            // returned without another wait.
            delay(delayMs)
            delayMs *= 2
        }
    }
}
