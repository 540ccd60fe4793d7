/*
 * Sends a pong for a socket action through the repository and retries some failures with
 * exponential backoff. Network errors, too-many-requests client errors and server errors with
 * status 500 or above each have their own retry counter, capped by the matching limit in
 * RetryConfig.default. One wait value is shared by all kinds and doubles after every retry.
 * Success, cancellation, an exhausted limit or any other error returns the latest result as is.
 */
package com.quasavio.ee.shared.core.domain.use_case

import com.quasavio.ee.shared.core.data.ws.SocketEventName
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.domain.repository.CoreRepository
import com.quasavio.ee.shared.core.util.RetryConfig

import io.ktor.http.HttpStatusCode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

class SendPong(
    private val repository: CoreRepository
) {
    /**
     * The action's value string is what gets sent; the username and task id are passed through
     * unchanged on every attempt.
     */
    class Params(
        val action: SocketEventName,
        val clientUsername: String? = null,
        val taskId: Long? = null,
    )

    //todo obtain response
    suspend operator fun invoke(params: Params): Result<Unit> {
        val retries = RetryConfig.default
        var retriesOnNetworkError: Int = 0
        var retriesOnServerError: Int = 0
        var retriesOnTooManyRequests: Int = 0
        /**
         * Delay in seconds, turned into milliseconds before each wait: 200 ms, then 400 ms, then
         * 800 ms.
         */
        var delayDuration = 0.2

        var result =
            repository.sendPong(action = params.action.value, clientUsername = params.clientUsername, taskId = params.taskId)

        while (true) {
            if (result.isSuccess) {
                return result
            }

            val error = result.exceptionOrNull()

            when (error) {
                is CancellationException -> return result

                is NetworkingError -> {
                    // The counter is checked before it is increased, so a limit of 3 allows three
                    // resends after the first call.
                    if (retriesOnNetworkError == retries.retriesOnNetworkError) {
                        return result
                    }

                    retriesOnNetworkError++

                    delay((delayDuration * 1000).toLong())
                    delayDuration *= 2
                    result = repository.sendPong(action = params.action.value, clientUsername = params.clientUsername, taskId = params.taskId)
                    continue
                }

                is RemoteApiError.ClientOrigin -> {
                    if (!error.isTooManyRequests || retriesOnTooManyRequests == retries.retriesOnTooManyRequests) {
                        return result
                    }

                    retriesOnTooManyRequests++
                    delay((delayDuration * 1000).toLong())
                    delayDuration *= 2
                    result = repository.sendPong(action = params.action.value, clientUsername = params.clientUsername, taskId = params.taskId)
                    continue
                }

                is RemoteApiError.RemoteSystem -> {
                    // Only statuses of 500 or above are retried: a 503 goes through the backoff,
                    // while a lower status falls through to the return below.
                    if (HttpStatusCode.InternalServerError.value <= error.status.value) {
                        if (retriesOnServerError == retries.retriesOnServerError) {
                            return result
                        }
                        retriesOnServerError++
                        delay((delayDuration * 1000).toLong())
                        delayDuration *= 2
                        result = repository.sendPong(action = params.action.value, clientUsername = params.clientUsername, taskId = params.taskId)
                        continue
                    }

                    return result
                }

                else -> return result
            }
        }
    }
}
