/*
 * Deletes a saved credit card by id, moving the selection to cash first when that card is
 * selected. One settings snapshot drives the lookup, ChangeSelectedPaymentMethod performs the
 * switch, and the repository delete then runs in a retry loop with doubling delays; a delete that
 * finally fails leaves cash selected.
 */
package com.quasavio.ee.shared.payment.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodType
import com.quasavio.ee.shared.payment.domain.repository.PaymentRepository

import io.ktor.http.HttpStatusCode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

class DeleteCreditCard(
    private val paymentRepository: PaymentRepository,
    private val changePaymentMethod: ChangeSelectedPaymentMethod
) {
    suspend operator fun invoke(cardId: Long): Result<Unit> {
        // Check if the deleted card was the default payment method
        val currentSettings = paymentRepository.settings()
        // Matches only credit-card entries by cardId; the first match wins if ids repeat.
        val deletedCard = currentSettings.paymentMethods.find {
            it.type is PaymentMethodType.CreditCard && it.type.cardId == cardId
        }

        // Unknown card: nothing to delete
        if (deletedCard == null) return Result.success(Unit)

        if (deletedCard.selected) {
            // Card was default, find cash as fallback
            val cashMethod = currentSettings.paymentMethods.find { it.type is PaymentMethodType.Cash }

            // With no cash entry the card is deleted with no replacement selected; a failed switch
            // returns before any delete call.
            if (cashMethod != null) {
                // Switch to cash immediately
                changePaymentMethod(cashMethod, true).onFailure { error ->
                    return Result.failure(error)
                }
            }
        }

        // Retry with exponential backoff on network, rate-limit and server errors
        val config = RetryConfig.default
        // Each error kind has its own retry counter, while the delay is shared and doubles after
        // every retried failure.
        var attempt = 0
        var networkRetries = 0
        var tooManyRequestsRetries = 0
        var serverRetries = 0
        var delayMillis = 200L
        while (true) {
            attempt++
            val result = paymentRepository.deleteCreditCard(cardId)
            if (result.isSuccess) return result
            val error = result.exceptionOrNull()
            if (error != null) {
                when {
                    error is CancellationException -> return result
                    error is NetworkingError -> {
                        // Limit checks use equality: with a limit of 2, three network failures in
                        // a row return the third after waiting 200 ms and then 400 ms.
                        if (networkRetries == config.retriesOnNetworkError) return result
                        networkRetries++
                    }
                    error is RemoteApiError.ClientOrigin -> {
                        if (!error.isTooManyRequests ||
                            tooManyRequestsRetries == config.retriesOnTooManyRequests
                        ) return result
                        tooManyRequestsRetries++
                    }
                    else -> {
                        // Every other error lands here, so only a RemoteSystem status of 500 or
                        // more is retried; a RemoteSystem 404 returns at once.
                        if (error !is RemoteApiError.RemoteSystem ||
                            error.status.value < HttpStatusCode.InternalServerError.value ||
                            serverRetries == config.retriesOnServerError
                        ) return result
                        serverRetries++
                    }
                }
            }
            delay(delayMillis)
            delayMillis *= 2
        }
    }
}
