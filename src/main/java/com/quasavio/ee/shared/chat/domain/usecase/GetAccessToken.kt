/*
 * Fetches a chat token in the background and hands it to callbacks, retrying failures that may
 * pass. Each invoke launches a coroutine in the given scope that calls the repository in a loop.
 * After each failed try that may be retried, it waits, starting at 200 ms and doubling the wait
 * each time. Network errors, too-many-requests client errors and server errors of status 500 or
 * above each have their own retry budget. Any other failure, or a spent budget, ends the loop and
 * sends the error message to onFailure; a success goes to onSuccess.
 */
package com.quasavio.ee.shared.chat.domain.usecase

import com.quasavio.ee.shared.chat.domain.repository.ChatRepository
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GetAccessToken(
    private val repository: ChatRepository,
    private val scope: CoroutineScope,
) {

    operator fun invoke(onSuccess: (String) -> Unit, onFailure: (failure: String?) -> Unit) {
        // Retries with a doubling delay until the limit for the error kind is reached
        suspend fun retryOnFailure(): Result<String> {
            val retryConfig = RetryConfig.default
            // Waits run 200, 400, 800 ms and so on, so three failures in a row add 1400 ms before
            // the fourth call.
            var currentDelayMillis = 200L
            var networkRetries = 0
            var rateLimitRetries = 0
            var serverRetries = 0

            while (true) {
                val result = repository.token()
                if (result.isSuccess) return result
                when (val error = result.exceptionOrNull()) {
                    is CancellationException -> return result

                    is NetworkingError -> {
                        // The count is checked before it is raised, so a limit of N allows N
                        // retries and N+1 calls; a limit of 0 stops at the first network error.
                        if (networkRetries == retryConfig.retriesOnNetworkError) {
                            return result
                        } else {
                            networkRetries++
                        }
                    }

                    is RemoteApiError.ClientOrigin -> {
                        val tooManyRequestsError = error.isTooManyRequests
                        if (tooManyRequestsError && rateLimitRetries != retryConfig.retriesOnTooManyRequests) {
                            rateLimitRetries++
                        } else {
                            return result
                        }
                    }

                    is RemoteApiError.RemoteSystem ->
                        if (error.status.value < HttpStatusCode.InternalServerError.value) {
                            return result
                        } else if (serverRetries == retryConfig.retriesOnServerError) {
                            return result
                        } else {
                            serverRetries++
                        }

                    else -> return result
                }
                delay(currentDelayMillis)
                currentDelayMillis *= 2
            }
        }


        // invoke returns at once; the callbacks run later, in the coroutine launched on this
        // scope.
        scope.launch {
            val result = retryOnFailure()
            if (result.isSuccess) onSuccess(result.getOrThrow())
            result.exceptionOrNull()?.let {
                onFailure(it.message)
            }
        }
    }
}
