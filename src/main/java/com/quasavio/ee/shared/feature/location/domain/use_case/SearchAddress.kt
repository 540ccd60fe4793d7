package com.quasavio.ee.shared.feature.location.domain.use_case

import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.feature.location.domain.model.Address
import com.quasavio.ee.shared.feature.location.domain.model.AddressSuggestion
import com.quasavio.ee.shared.feature.location.domain.model.AddressSuggestionType
import com.quasavio.ee.shared.feature.location.domain.model.toApiValue
import com.quasavio.ee.shared.feature.location.domain.repository.LocationRepository

/**
 * Domain use case that converts raw geocoder results into renderable search suggestions.
 */
class SearchAddress(private val repository: LocationRepository) {

    /**
     * Requests address suggestions and drops invalid or incomplete entries before the UI layer receives them.
     */
    suspend operator fun invoke(params: Params): Result<List<AddressSuggestion>> {
        // A blank query is passed on as null.
        val query = params.query.ifBlank { null }
        // The token is only sent along with a non-blank query.
        return repository.searchAddress(
            params.address,
            query,
            params.type.toApiValue(),
            params.token.takeIf { query != null }
        ).map { rows ->
            rows.mapNotNull { dto ->
                // Parse the server type tag into the domain type.
                val type = dto.type?.let { AddressSuggestionType.fromApiValue(it, dto.placeId) }

                // Discard rows without a valid type.
                if (type == null) {
                    // If every row is dropped, the result is still a successful empty list; kept
                    // rows stay in server order.
                    null
                } else if (type is AddressSuggestionType.Google || dto.lat != null && dto.lng != null) {
                    // Google rows are kept even without coordinates; other rows need both.
                    AddressSuggestion(
                        // Attach coordinates only when both numeric fields exist to avoid emitting half-coordinates.
                        when {
                            // This is checked again because Google rows reach here without the
                            // outer coordinate check. For example, lat 59.4 with lng null gives a
                            // Google row no position, while a row of any other type is dropped.
                            dto.lat != null && dto.lng != null -> {
                                LatLng(dto.lat, dto.lng)
                            }

                            else -> {
                                // Only Google rows can end up here, so a non-Google suggestion
                                // always has coordinates.
                                null
                            }
                        },
                        // Prefer the structured main-address text first.
                        dto.address?.main?.trim()?.takeIf { it.isNotBlank() }
                            // Fall back to the formatted label.
                            ?: dto.address?.formatted?.trim()?.takeIf { it.isNotBlank() }
                            // Use a placeholder label when neither is available.
                            ?: "-",
                        dto.address?.secondary?.trim().orEmpty(),
                        type
                    )
                } else {
                    // Return null for partial rows so mapNotNull can silently discard them.
                    null
                }
            }
        }
    }

    /**
     * Groups the repository query arguments for one search call.
     */
    class Params(
        val address: Address?,
        val query: String,
        val type: AddressSuggestionType,
        val token: String
    )
}
