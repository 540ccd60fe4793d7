/*
 * Fills in coordinates for an address suggestion by asking the repository for place details, and
 * retries failed requests with a doubling delay. Only Google suggestions trigger a request; any
 * other suggestion is returned unchanged. Network errors, too-many-requests client errors and
 * server errors with status 500 or above each have their own retry limit from the default config,
 * and any other failure ends the loop at once. A successful response that lacks latitude or
 * longitude becomes a failure.
 */
package com.quasavio.ee.shared.feature.location.domain.use_case

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.feature.location.domain.model.AddressSuggestion
import com.quasavio.ee.shared.feature.location.domain.model.AddressSuggestionType
import com.quasavio.ee.shared.feature.location.domain.model.toApiValue
import com.quasavio.ee.shared.feature.location.domain.repository.LocationRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class GetAddressDetails(
    private val repository: LocationRepository
) {
    class Params(
        val suggestion: AddressSuggestion,
        val id: Long,
        val token: String
    )
    suspend operator fun invoke(params: Params): Result<AddressSuggestion> {
        val type = params.suggestion.type

        if (type !is AddressSuggestionType.Google) {
            return Result.success(params.suggestion)
        }

        val config = RetryConfig.default
        var networkRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        var delayMillis = 200L

        var result = repository.getAddressDetails(
            placeId = type.placeId,
            type = type.toApiValue(),
            sessionToken = params.token
        )

        // Retry with doubling delay; each kind of error has its own retry limit
        while (result.isFailure) {
            when (val error = result.exceptionOrNull()) {
                null -> Unit
                is CancellationException -> break
                is NetworkingError -> {
                    // The check comes before the increment, so a limit of 2 allows at most 2
                    // retries and a limit of 0 allows none.
                    if (networkRetries == config.retriesOnNetworkError) break
                    networkRetries++
                }
                is RemoteApiError.ClientOrigin -> {
                    if (!error.isTooManyRequests || tooManyRequestsRetries == config.retriesOnTooManyRequests) break
                    tooManyRequestsRetries++
                }
                is RemoteApiError.RemoteSystem -> {
                    if (error.status.value < HttpStatusCode.InternalServerError.value ||
                        serverErrorRetries == config.retriesOnServerError
                    ) break
                    serverErrorRetries++
                }
                else -> break
            }
            // All error kinds share one delay, so a network error followed by a server error waits
            // 200 ms and then 400 ms.
            delay(delayMillis)
            delayMillis *= 2
            result = repository.getAddressDetails(
                placeId = type.placeId,
                type = type.toApiValue(),
                sessionToken = params.token
            )
        }

        return result.map {
            val lat = it.lat
            val lng = it.lng

            if (lat == null || lng == null) {
                // Because map is inline, this return exits invoke itself and makes the whole call
                // fail.
                return Result.failure(Exception("Invalid lat/lng: ${it.lat}/${it.lng}"))
            }

            // The placeId from the response is kept when it is present; otherwise the original one
            // stays.
            params.suggestion.copy(
                latLng = LatLng(lat, lng),
                type = type.copy(placeId = it.placeId ?: type.placeId)
            )
        }
    }
}
