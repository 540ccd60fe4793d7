/*
 * Loads categories for the given params through CategoriesRepository and retries temporary
 * failures with a growing pause between attempts. Each error kind has its own retry limit from
 * RetryConfig.default. The pause is shared across kinds and doubles after every retry. The call
 * returns the first success, or the first failure that is not retried.
 */
package com.quasavio.ee.shared.trip.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.trip.domain.model.Category
import com.quasavio.ee.shared.trip.domain.model.GetCategoriesParams
import com.quasavio.ee.shared.trip.domain.repository.CategoriesRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class GetScheduledCategories(
    private val categoriesRepository: CategoriesRepository
) {

    /**
     * Fetch categories. If call fails because of network error, too many requests or server error,
     * retry with predefined policy ([RetryConfig]). Retries are counted separately per error kind.
     */
    suspend operator fun invoke(params: GetCategoriesParams): Result<List<Category>> {
        val retryConfig = RetryConfig.default

        // A kind is retried while its counter is below its limit, so a limit of 0 returns that
        // error at once and a limit of 2 allows three attempts for it.
        var networkErrorCount = 0
        var serverErrorCount = 0
        var clientErrorTooManyCount = 0
        // Milliseconds to wait before the next attempt. It goes 200, then 400, then 800, whichever
        // error kinds caused the earlier retries.
        var waitDuration = 200L

        while (true) {
            val result = categoriesRepository.getCategories(params)
            if (result.isSuccess) {
                return result
            }

            val error = result.exceptionOrNull() ?: return result
            // A cancelled call is handed back unchanged and never retried, so cancellation ends
            // the loop instead of starting another request.
            if (error is CancellationException) {
                return result
            }
            when (error) {
                is NetworkingError -> {
                    if (networkErrorCount == retryConfig.retriesOnNetworkError) {
                        return result
                    }
                    networkErrorCount++
                }
                is RemoteApiError.ClientOrigin -> {
                    // Only a too-many-requests client error is retried; every other client error
                    // returns at once.
                    if (error.isTooManyRequests &&
                        clientErrorTooManyCount != retryConfig.retriesOnTooManyRequests) {
                        clientErrorTooManyCount++
                    } else {
                        return result
                    }
                }
                is RemoteApiError.RemoteSystem -> {
                    // A remote system error with status 500 or higher is retried, while one below
                    // 500 is returned as is.
                    if (error.status.value >= HttpStatusCode.InternalServerError.value &&
                        serverErrorCount != retryConfig.retriesOnServerError
                    ) {
                        serverErrorCount++
                    } else {
                        return result
                    }
                }
                else -> return result
            }

            delay(waitDuration)

            waitDuration *= 2
        }
    }
}
