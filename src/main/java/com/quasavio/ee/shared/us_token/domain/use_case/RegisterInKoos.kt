/*
 * Registers a person in Koos through the repository, retrying failed calls with a doubling delay
 * under the same per-error-kind budgets as the agreement fetch. The input is packed once into
 * RegisterInKoosData, so every attempt sends the same payload, and the result of the last attempt
 * is returned as is.
 */
package com.quasavio.ee.shared.us_token.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.core.util.toUTCApiValue
import com.quasavio.ee.shared.us_token.domain.model.RegisterInKoosData
import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.delay
import kotlinx.datetime.LocalDate
import kotlinx.datetime.atTime
import java.util.concurrent.CancellationException

class RegisterInKoos(private val repository: UsTokenRepository) {

    suspend operator fun invoke(
        firstName: String,
        lastName: String,
        dateOfBirth: LocalDate,
        countryCode: String,
    ): Result<Unit> {
        // The date of birth is taken at midnight before formatting, so 1990-05-17 becomes
        // 1990-05-17T00:00 and is then passed through toUTCApiValue.
        val data = RegisterInKoosData(
            firstName = firstName,
            lastName = lastName,
            dateOfBirth = dateOfBirth.atTime(0, 0).toUTCApiValue(),
            countryCode = countryCode,
        )
        val config = RetryConfig.default
        var networkErrorRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        var delayMillis = 200L
        var attempt = 1
        // Retries with exponential backoff on network, rate-limit and server errors
        var result = repository.registerInKoos(data)
        while (!result.isSuccess) {
            val error = result.exceptionOrNull()
            if (error != null) {
                if (error is CancellationException) break
                if (error is NetworkingError) {
                    // A budget of N allows N retries: with retriesOnNetworkError of 3, a steady
                    // network failure makes 4 calls with waits of 200, 400 and 800 ms.
                    if (networkErrorRetries == config.retriesOnNetworkError) break
                    networkErrorRetries++
                } else if (error is RemoteApiError.ClientOrigin) {
                    if (!error.isTooManyRequests || tooManyRequestsRetries == config.retriesOnTooManyRequests) break
                    tooManyRequestsRetries++
                } else {
                    // Only RemoteSystem errors with status 500 or higher are retried. A 503 waits
                    // and retries, while a status below 500 or any unmatched error type returns at
                    // once.
                    if (error !is RemoteApiError.RemoteSystem ||
                        error.status.value < HttpStatusCode.InternalServerError.value ||
                        serverErrorRetries == config.retriesOnServerError
                    ) break
                    serverErrorRetries++
                }
            }
            delay(delayMillis)
            delayMillis *= 2
            attempt++
            result = repository.registerInKoos(data)
        }
        return result
    }
}
