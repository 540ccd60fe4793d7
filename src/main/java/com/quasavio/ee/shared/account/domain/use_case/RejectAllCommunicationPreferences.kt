/*
 * Turns off every communication preference type by sending one update per type in parallel,
 * retrying each failed update after a delay that doubles. Each error kind has its own retry
 * budget, taken from the RetryConfig defaults. All jobs run inside one coroutineScope, so the call
 * returns only after every type has finished. The first failure in type order becomes the overall
 * result.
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

class RejectAllCommunicationPreferences(
  private val update: UpdateCommunicationPreferences,
) {
  suspend operator fun invoke(): Result<Unit> {
    val results = coroutineScope {
      // All three flags are false, and this one value is sent for every type.
      val preferences = CommunicationPreferences(false, false, false)
      CommunicationPreferencesType.values().map { type ->
        async {
          val config: RetryConfig = RetryConfig.default
          var attempt = 1
          var delayMs = 200L

          // Separate counters mean network failures never use up the budget for 429 or server
          // errors.
          var networkRetries = 0
          var tooManyRequestsRetries = 0
          var serverRetries = 0

          var result = update.invoke(type, preferences)

          // Retry with exponential backoff, separate budgets per error kind
          while (result.isFailure) {
            when (val error = result.exceptionOrNull()) {
              is CancellationException -> return@async result
              is NetworkingError -> {
                if (networkRetries == config.retriesOnNetworkError) return@async result
                networkRetries += 1
              }

              is RemoteApiError.ClientOrigin -> {
                // Only too-many-requests client errors are retried; any other client error is
                // returned at once.
                if (!error.isTooManyRequests || tooManyRequestsRetries == config.retriesOnTooManyRequests) return@async result
                tooManyRequestsRetries += 1
              }

              is RemoteApiError.RemoteSystem -> {
                // Only statuses of 500 or higher are retried; lower remote statuses end the
                // retries.
                if (error.status.value < HttpStatusCode.InternalServerError.value || serverRetries == config.retriesOnServerError) return@async result
                serverRetries += 1
              }

              else -> return@async result
            }

            delay(delayMs)
            // The delay doubles across all error kinds together, for example 200, 400, then 800
            // ms.
            delayMs *= 2
            attempt += 1
            result = update.invoke(type, preferences)
          }
          result
        }
      }.awaitAll()
    }

    // Returns success only when every type's update succeeded.
    return results.firstOrNull { it.isFailure } ?: Result.success(Unit)
  }
}
