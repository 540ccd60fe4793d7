/*
 * Requests account deletion from the repository and retries failures with a doubling delay. It
 * uses the same per-error-kind budgets from RetryConfig as the preference rejection use case, but
 * runs one call at a time.
 */
package com.quasavio.ee.shared.account.domain.use_case

import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class RequestAccountDeletion(
  private val repository: AccountRepository
) {
  suspend operator fun invoke(): Result<Unit> {
    val config: RetryConfig = RetryConfig.default
    var attempt = 0
    var delayMs = 200L

    var networkRetries = 0
    var tooManyRequestsRetries = 0
    var serverRetries = 0

    while (true) {
      attempt += 1
      val result = repository.requestAccountDeletion()

      if (result.isSuccess) return result

      // Cancellation and any error type not handled below return the failed result without
      // retrying.
      when (val error = result.exceptionOrNull()) {
        is CancellationException -> return result
        is NetworkingError -> {
          if (networkRetries == config.retriesOnNetworkError) return result
          networkRetries += 1
        }

        is RemoteApiError.ClientOrigin -> {
          if (!error.isTooManyRequests || tooManyRequestsRetries == config.retriesOnTooManyRequests) return result
          tooManyRequestsRetries += 1
        }

        is RemoteApiError.RemoteSystem -> {
          // Remote errors below 500 are never retried, even when the server budget remains.
          if (error.status.value < HttpStatusCode.InternalServerError.value || serverRetries == config.retriesOnServerError) return result
          serverRetries += 1
        }

        else -> return result
      }

      delay(delayMs)
      // The loop ends only through a return, with waits of 200, 400, 800 ms and so on.
      delayMs *= 2
    }
  }
}
