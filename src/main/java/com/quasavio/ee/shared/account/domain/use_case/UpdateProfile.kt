/*
 * Updates the user's profile through the repository, splitting the full name at its first space
 * into a first and a last name. Failed calls are retried after a delay that starts at 200 ms and
 * doubles each time. Network errors, too-many-requests client errors and server errors of status
 * 500 or above each use their own retry budget from RetryConfig.default. Any other failure, or a
 * cancellation, is returned at once.
 */
package com.quasavio.ee.shared.account.domain.use_case

import com.quasavio.ee.shared.account.domain.model.UpdateProfileData
import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class UpdateProfile(
    private val repository: AccountRepository
) {
    suspend operator fun invoke(
        name: String,
        email: String?
    ): Result<Unit> {
        // Only the first space separates first and last name
        val nameParts = Regex(" ").split(name, 2)
        // Example: "Ann Marie Lee" gives "Ann" and "Marie Lee", while "Ann" gives a null last
        // name.
        val data = UpdateProfileData(
            firstName = nameParts.firstOrNull() ?: name,
            lastName = if (nameParts.size > 1) nameParts[1] else null,
            email = email
        )
        val config = RetryConfig.default
        var attempt = 0
        var networkRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        var delayMillis = 200L
        // Retry with exponential backoff, with separate budgets per error kind
        while (true) {
            attempt++
            val result = repository.updateProfile(data = data)
            if (result.isSuccess) return result
            when (val error = result.exceptionOrNull()) {
                null -> {}

                is CancellationException -> return result

                is NetworkingError -> {
                    // A budget of N allows N retries, so N+1 failures of this kind return the last
                    // result.
                    if (networkRetries == config.retriesOnNetworkError) return result
                    networkRetries++
                }

                is RemoteApiError.ClientOrigin -> {
                    if (!error.isTooManyRequests || tooManyRequestsRetries == config.retriesOnTooManyRequests) return result
                    tooManyRequestsRetries++
                }

                else -> {
                    // Any error that is not a RemoteSystem error with status 500 or above is
                    // returned without retrying.
                    if (error !is RemoteApiError.RemoteSystem ||
                        error.status.value < HttpStatusCode.InternalServerError.value ||
                        serverErrorRetries == config.retriesOnServerError
                    ) return result
                    serverErrorRetries++
                }
            }
            delay(delayMillis)
            // One delay is shared by all error kinds, so waits run 200, 400, 800 ms whichever
            // budget was used.
            delayMillis *= 2
        }
    }
}
