/*
 * Loads client destinations for a pickup built from the starting address's street and coordinates.
 * It then narrows them by a search query and converts them to domain addresses.
 */
package com.quasavio.ee.shared.feature.location.domain.use_case

import com.quasavio.ee.shared.core.data.api.model.LatLngDTO
import com.quasavio.ee.shared.core.data.mapper.toLatLng
import com.quasavio.ee.shared.feature.location.data.api.ClientAddressDTO
import com.quasavio.ee.shared.feature.location.domain.model.Address
import com.quasavio.ee.shared.feature.location.domain.repository.LocationRepository

class GetClientDestinations(
    private val repository: LocationRepository
) {
    class Params(
        val startingAddress: Address,
        val query: String
    )

    suspend operator fun invoke(params: Params): Result<List<Address>> {
        return repository.fetchClientDestinations(
            pickup = ClientAddressDTO(
                address = ClientAddressDTO.Address(
                street = params.startingAddress.street
            ),
            location = LatLngDTO(
                lat = params.startingAddress.latLng.lat,
                lng = params.startingAddress.latLng.lng
            )
        )).map {
            // A blank query keeps every entry; otherwise the street or the city must contain the
            // query, ignoring case, and a null field never matches.
            it.filter {
                params.query.isBlank() ||
                        it.address.street?.contains(params.query, ignoreCase = true) == true ||
                        it.address.city?.contains(params.query, ignoreCase = true) == true
            }.map {
                // The street falls back to the city, then to "Unnamed". The city is kept only when
                // a street exists, so an entry with only city C becomes street C and city null.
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
