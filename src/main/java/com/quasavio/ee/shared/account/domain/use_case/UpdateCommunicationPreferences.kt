/*
 * Saves communication preferences of a given type through the account repository, retrying until
 * the call succeeds or a limit from RetryConfig.default is reached. Network errors,
 * too-many-requests client errors and remote errors with status 500 or above are retried, and each
 * kind is counted separately. Each retry follows a pause that starts at 200 ms and doubles every
 * time. The repository's result, success or failure, is handed back unchanged.
 */
package com.quasavio.ee.shared.account.domain.use_case

import com.quasavio.ee.shared.account.domain.model.CommunicationPreferences
import com.quasavio.ee.shared.account.domain.model.CommunicationPreferencesType
import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class UpdateCommunicationPreferences(
    private val repository: AccountRepository,
) {
    suspend operator fun invoke(
        type: CommunicationPreferencesType,
        preferences: CommunicationPreferences,
    ): Result<Unit> {
        val config = RetryConfig.default
        var networkErrorRetries = 0
        var tooManyRequestErrorRetries = 0
        var serverErrorRetries = 0
        var delayMs = 200L

        while (true) {
            val result = repository.updateCommunicationPreferences(type, preferences)
            if (result.isSuccess) {
                return result
            }

            // The counters are independent, so a mix of error kinds can run for the sum of all
            // three limits plus one calls, with the delay growing across all of them.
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
                    // Client errors other than too-many-requests end the loop at once.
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
            // Doubling has no cap, so the wait grows with every retry; the fourth retry, for
            // example, waits 1600 ms.
            delayMs *= 2
        }
    }
}
