/*
 * Loads the client's most popular addresses, keeps those that match the query and converts them to
 * domain addresses. It uses the same filter and mapping as GetClientDestinations, but with no
 * pickup.
 */
package com.quasavio.ee.shared.feature.location.domain.use_case

import com.quasavio.ee.shared.core.data.mapper.toLatLng
import com.quasavio.ee.shared.feature.location.domain.model.Address
import com.quasavio.ee.shared.feature.location.domain.repository.LocationRepository

class GetClientTopAddresses (
    private val repository: LocationRepository
) {
    class Params(
        val query: String
    )

    suspend operator fun invoke(params: Params): Result<List<Address>> {
        return repository.fetchMostPopularClientAddresses().map {
            // A blank query matches everything; otherwise the street or the city must contain the
            // query as a case-insensitive substring.
            it.filter {
                params.query.isBlank() ||
                it.address.street?.contains(params.query, ignoreCase = true) == true ||
                        it.address.city?.contains(params.query, ignoreCase = true) == true
            }.map {
                // An entry that has only a city shows that city as its street and has no city.
                Address(
                    street = it.address.street ?: it.address.city ?: "Unnamed",
                    city = it.address.street?.let { _ -> it.address.city },
                    latLng = it.location.toLatLng(),
                    null
                )
            }
        }
    }
}
