/*
 * Creates a need through the repository and, on success, builds the domain Need from the returned
 * id plus the caller's own parameters. Failures are retried with the same per-kind caps and
 * doubling delay as the other need use cases. When a cap is reached, or the error cannot be
 * retried, the error is returned as a failure.
 */
package com.quasavio.ee.shared.deal.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.deal.domain.model.Need
import com.quasavio.ee.shared.deal.domain.model.NeedType
import com.quasavio.ee.shared.deal.domain.repository.DealRepository
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.delay
import java.util.concurrent.CancellationException

class CreateNeed(private val repository: DealRepository) {
    class Params(
        val initialPrice: Float,
        val price: Float,
        val currency: String,
        val referenceId: String,
        val latitude: Double,
        val longitude: Double,
        val type: NeedType,
        val comment: String?,
    )

    suspend operator fun invoke(params: Params): Result<Need> {
        val config = RetryConfig.default
        /**
         * The delays run 200, 400, 800 ms and so on, counted across all retries whatever their
         * error kind.
         */
        var currentDelay = 200L
        var networkRetries = 0
        var tooManyRequestsRetries = 0
        var serverRetries = 0
        // Retries with exponential backoff, limited separately per error kind.
        while (true) {
            // Arguments are passed by name, so the different order of price and initialPrice here
            // and in Params does not swap them. Only the id comes from the response, and every
            // other field of Need repeats what was sent. Result.map does not catch, so an
            // exception thrown while building the Need escapes invoke instead of becoming a
            // failure.
            val result = repository.createNeed(
                price = params.price,
                initialPrice = params.initialPrice,
                currency = params.currency,
                referenceId = params.referenceId,
                latitude = params.latitude,
                longitude = params.longitude,
                type = params.type,
                comment = params.comment,
            ).map { dto ->
                Need(
                    id = dto.id,
                    initialPrice = params.initialPrice,
                    price = params.price,
                    currency = Currency.forCode(params.currency),
                    referenceId = params.referenceId,
                    type = params.type,
                    comment = params.comment,
                )
            }

            if (result.isSuccess) return result

            result.exceptionOrNull()?.let { error ->
                if (error is CancellationException) return Result.failure(error)

                when {
                    error is NetworkingError -> {
                        // With a cap of 2, the first two network failures are retried and the
                        // third is returned.
                        if (networkRetries == config.retriesOnNetworkError) return Result.failure(error)
                        networkRetries++
                    }
                    error is RemoteApiError.ClientOrigin -> {
                        if (!error.isTooManyRequests || tooManyRequestsRetries == config.retriesOnTooManyRequests) return Result.failure(error)
                        tooManyRequestsRetries++
                    }
                    error is RemoteApiError.RemoteSystem && error.status.value >= HttpStatusCode.InternalServerError.value -> {
                        if (serverRetries == config.retriesOnServerError) return Result.failure(error)
                        serverRetries++
                    }
                    else -> return Result.failure(error)
                }
            }

            delay(currentDelay)
            currentDelay *= 2
        }
    }
}
