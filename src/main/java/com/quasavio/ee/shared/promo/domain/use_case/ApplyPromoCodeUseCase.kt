/*
 * Applies a promo code through the repository and retries failures that may be transient: network
 * errors, too-many-requests client errors and remote errors with status 500 or above. Any other
 * failure, including cancellation, is returned at once. Each retry first waits, and the wait
 * doubles every time.
 */
package com.quasavio.ee.shared.promo.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.promo.domain.entity.PromoCode
import com.quasavio.ee.shared.promo.domain.repository.PromoRepository

import io.ktor.http.HttpStatusCode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

/**
 * Retries with a separate cap per error kind from RetryConfig.default; the call runs at most once
 * plus the three caps summed.
 */
class ApplyPromoCodeUseCase(
    private val repository: PromoRepository
) {
    class Params(val code: PromoCode)

    suspend operator fun invoke(params: Params): Result<Unit> {
        val retryConfig = RetryConfig.default
        var retriesOnTooManyRequests = 0
        var retriesOnNetworkError = 0
        var retriesOnServerError = 0
        /**
         * One delay is shared by all error kinds, so waits run 200, 400, 800 ms and so on,
         * whichever kind failed.
         */
        var delayTime = 200L
        var attempt = 0

        attempt++
        var result = repository.applyCode(params.code)

        while (true) {
            if (result.isSuccess) return result
            when (val cause = result.exceptionOrNull()) {
                is CancellationException -> return result
                is NetworkingError -> {
                    // A counter stops the loop once it equals its cap; with a cap of 2, the third
                    // network failure is returned.
                    if (retriesOnNetworkError == retryConfig.retriesOnNetworkError) return result
                    else retriesOnNetworkError++
                }
                is RemoteApiError.ClientOrigin -> {
                    if (cause.isTooManyRequests) {
                        if (retriesOnTooManyRequests == retryConfig.retriesOnTooManyRequests) return result
                        else retriesOnTooManyRequests++
                    } else return result
                }
                is RemoteApiError.RemoteSystem -> {
                    // Only statuses of 500 or more are retried; a RemoteSystem error below that is
                    // returned as is.
                    if (cause.status.value >= HttpStatusCode.InternalServerError.value) {
                        if (retriesOnServerError == retryConfig.retriesOnServerError) return result
                        else retriesOnServerError++
                    } else return result
                }
                null -> {}
                else -> return result
            }
            // With four retries, the waits add up to 200+400+800+1600 = 3000 ms before the last
            // call.
            delay(delayTime)
            delayTime *= 2
            attempt++
            result = repository.applyCode(params.code)
        }
    }
}
