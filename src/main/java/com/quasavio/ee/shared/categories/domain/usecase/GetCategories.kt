/*
 * Wraps the repository's category fetch in a retry loop that sends the same request again after
 * network errors, too-many-requests client errors and server errors with status 500 or above. It
 * waits between attempts, doubling the wait each time. Each error kind has its own counter,
 * checked against RetryConfig.default. Cancellation or any other failure stops the loop, and the
 * last result is returned unchanged.
 */
package com.quasavio.ee.shared.categories.domain.usecase

import com.quasavio.ee.shared.categories.domain.model.Categories
import com.quasavio.ee.shared.categories.domain.model.GetCategoriesParams
import com.quasavio.ee.shared.categories.domain.repository.CategoriesRepository
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class GetCategories(
    private val categoriesRepository: CategoriesRepository,
) {
    suspend operator fun invoke(params: GetCategoriesParams): Result<Categories> {
        val retry = RetryConfig.default
        var networkErrorRetries = 0
        var tooManyRequestsRetries = 0
        var internalServerErrorRetries = 0
        // Milliseconds: the waits go 200, 400, 800 and onward, shared across all error kinds and
        // never reset.
        var backoffDelay = 200L

        var result = categoriesRepository.getCategories(params)

        while (true) {
            if (result.isSuccess) {
                break
            }

            val error = result.exceptionOrNull()
            when {
                error == null -> Unit
                // Cancellation ends retrying at once, returning the failed result instead of
                // delaying further.
                error is CancellationException -> break
                error is NetworkingError -> {
                    // Breaks once the counter equals the limit, so a limit of 3 allows three
                    // retries of this kind; mixed error kinds can add up to more attempts.
                    if (networkErrorRetries == retry.retriesOnNetworkError) break
                    else networkErrorRetries++
                }
                error is RemoteApiError.ClientOrigin -> {
                    if (!error.isTooManyRequests || tooManyRequestsRetries == retry.retriesOnTooManyRequests) break
                    else tooManyRequestsRetries++
                }
                error is RemoteApiError.RemoteSystem -> {
                    // Only statuses of 500 and above are retried; for example 503 retries, while a
                    // lower status returns at once.
                    if (error.status.value < HttpStatusCode.InternalServerError.value ||
                        internalServerErrorRetries == retry.retriesOnServerError
                    ) break
                    else internalServerErrorRetries++
                }
                else -> break
            }
            // Exponential backoff before the next attempt
            delay(backoffDelay)
            backoffDelay *= 2
            result = categoriesRepository.getCategories(params)
        }

        return result
    }
}
