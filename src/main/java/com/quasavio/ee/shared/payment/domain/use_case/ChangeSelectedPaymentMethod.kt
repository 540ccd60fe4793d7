/*
 * Changes the user's selected payment method through the repository and retries failed calls with
 * doubling delays. On success it may notify listeners and always sends an analytics event. Three
 * kinds of error can be retried, and each has its own counter capped by RetryConfig.default:
 * networking errors, client errors flagged as too many requests, and remote-system errors with
 * status 500 or above. Any other failure, including cancellation, ends the loop at once, and its
 * Result is returned unchanged.
 */
package com.quasavio.ee.shared.payment.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.NotAuthorizedError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod
import com.quasavio.ee.shared.payment.domain.repository.AccountRepository
import com.quasavio.ee.shared.payment.domain.repository.PaymentRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class ChangeSelectedPaymentMethod(
    private val accountRepository: AccountRepository,
    private val paymentRepository: PaymentRepository,
    private val notifyDefaultMethodChanged: NotifyDefaultMethodChanged,
    private val paymentAnalyticsUseCase: PaymentAnalyticsUseCase
) {

    suspend operator fun invoke(
        paymentMethod: PaymentMethod,
        notifyOnSuccess: Boolean,
    ): Result<Unit> {
        // Without a user id no request is made, and the call fails with NotAuthorizedError.
        val userId = accountRepository.userId() ?: return Result.failure(NotAuthorizedError())
        val config = RetryConfig.default

        var networkRetries = 0
        var tooManyRequestsRetries = 0
        var serverRetries = 0

        // The delay starts at 200 ms and doubles after each wait, and it is shared by all error
        // kinds: 200, 400, 800, 1600 ms.
        var delay = 200L
        var result = paymentRepository.changeSelectedPaymentMethod(userId, paymentMethod)
        while (!result.isSuccess) {
            val exception = result.exceptionOrNull()
            // The counters are separate, so network retries do not use up the server-error
            // allowance. The total number of attempts can reach one plus the sum of the three
            // limits.
            val shouldRetry = when (exception) {
                is CancellationException -> {
                    false
                }

                is NetworkingError -> {
                    if (networkRetries == config.retriesOnNetworkError) false else {
                        networkRetries += 1
                        true
                    }
                }

                is RemoteApiError.ClientOrigin -> {
                    // Client errors that are not too-many-requests fail at once.
                    if (!exception.isTooManyRequests || tooManyRequestsRetries == config.retriesOnTooManyRequests) false else {
                        tooManyRequestsRetries += 1
                        true
                    }
                }

                is RemoteApiError.RemoteSystem -> {
                    // A status below 500, such as 404, stops at once; a 503 is retried until
                    // serverRetries reaches the limit.
                    if (exception.status.value < HttpStatusCode.InternalServerError.value || serverRetries == config.retriesOnServerError) false else {
                        serverRetries += 1
                        true
                    }
                }

                else -> false
            }
            if (!shouldRetry) {
                break
            }
            // simple exponential back-off
            delay(delay)
            delay = delay * 2

            result = paymentRepository.changeSelectedPaymentMethod(userId, paymentMethod)
        }
        if (result.isSuccess) {
            val unit = result.getOrThrow()
            if (notifyOnSuccess)
                notifyDefaultMethodChanged(paymentMethod)
            // The analytics event is sent on every success, whatever the value of notifyOnSuccess.
            paymentAnalyticsUseCase.sendPaymentMethodChangedEvent(paymentMethod.type.flag)
        }
        return result
    }
}
