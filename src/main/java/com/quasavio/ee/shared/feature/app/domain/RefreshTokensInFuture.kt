/*
 * Reads the stored tokens, sleeps until ten seconds before the sooner of the access-token expiry
 * and, when an ID token is configured, the ID-token expiry, then forces a refresh through the
 * token manager. Failed refreshes are retried with a doubling delay, and each error kind has its
 * own retry budget from the default retry config. Once a refresh returns without an exception, the
 * HTTP client's cached bearer tokens are cleared. With no stored tokens it returns at once.
 */
package com.quasavio.ee.shared.feature.app.domain

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.data.ManagedException
import com.quasavio.ee.shared.core.data.api.http.TokenManager
import com.quasavio.ee.shared.core.data.api.http.clearBearerTokens
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.domain.repository.TokenRepository
import com.quasavio.ee.shared.core.util.RetryConfig
import io.ktor.client.HttpClient
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlin.ranges.coerceAtLeast
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.datetime.Clock

/**
 * Waits until shortly before the earliest token expiry, then forces a [TokenManager.getTokens]
 * refresh, retrying on network, too-many-requests and server errors.
 **/
class RefreshTokensInFuture(
    private val tokenRepository: TokenRepository,
    private val tokenManager: TokenManager,
    private val client: HttpClient,
    private val log: Logger,
) {
    suspend operator fun invoke() {
        val tokens = tokenRepository.tokens()

        if (tokens == null) {
            log.i { "Tokens are null. Returning." }
            return
        }

        val config = tokenRepository.config.value
        // A configured ID token whose payload has no expiry yields 0, which makes the earliest
        // expiry 0 and the refresh start immediately; with no ID token configured, only the access
        // expiry counts.
        val idTokenExpiry = if (config.idToken != null) tokens.idPayload?.expiry ?: 0L else null
        val accessTokenExpiry = tokens.accessPayload.expiry

        val now = Clock.System.now()

        // take the sooner out of 2 tokens
        val earliestExpiry = idTokenExpiry?.let { minOf(it, accessTokenExpiry) } ?: accessTokenExpiry
        // Example: expiry 1000 and now 900 give a wait of 90 seconds; an expiry already past or
        // less than 10 seconds away is clamped to no wait.
        val scheduled = (earliestExpiry - 10 - now.epochSeconds)
            .coerceAtLeast(0L)
            .toDuration(DurationUnit.SECONDS)

        log.i { "Scheduling refresh in $scheduled." }
        delay(scheduled)

        log.i { "Starting refresh process." }
        val retryConfig = RetryConfig.default
        var delayMs = 200L
        var networkErrorRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0

        var result: Result<BearerTokens?>
        var attemptId = 0
        while (true) {
            attemptId++
            log.i { "Refreshing. Attempt: $attemptId." }

            result = try {
                Result.success(tokenManager.getTokens(true))
            } catch (e: Throwable) {
                // Cancellation is rethrown so the coroutine stops instead of counting as a failed
                // attempt.
                if (e is CancellationException) throw e
                Result.failure(ManagedException.transform(e))
            }

            result.exceptionOrNull()?.apply {
                log.e { "Refresh failed. Error: $this" }
            }

            if (result.isSuccess) break

            val error = result.exceptionOrNull()
            if (error != null) {
                if (error is CancellationException) {
                    break
                } else if (error is NetworkingError) {
                    // Checking before incrementing allows exactly retriesOnNetworkError retries
                    // after the first attempt.
                    if (networkErrorRetries == retryConfig.retriesOnNetworkError) break
                    networkErrorRetries++
                } else if (error is RemoteApiError.ClientOrigin) {
                    // Client errors other than too-many-requests end the loop at once.
                    if (!error.isTooManyRequests || tooManyRequestsRetries == retryConfig.retriesOnTooManyRequests) break
                    tooManyRequestsRetries++
                } else {
                    // Any other error is retried only if it is a remote-system error with status
                    // 500 or higher.
                    if (error !is RemoteApiError.RemoteSystem ||
                        error.status.value < HttpStatusCode.InternalServerError.value ||
                        serverErrorRetries == retryConfig.retriesOnServerError
                    ) break
                    serverErrorRetries++
                }
            }

            // Waits grow 200, 400, 800 ms and so on, shared across all error kinds.
            delay(delayMs)
            delayMs *= 2
        }

        // A null token result still counts as success here, so the cached tokens are cleared; when
        // retries run out they are kept.
        if (result.isSuccess) {
            if (result.getOrNull() != null) {
                log.i { "Refresh succeeded." }
            } else {
                log.i { "Refresh failed." }
            }

            client.clearBearerTokens()
        }
    }
}
