package com.quasavio.ee.shared.feature.location.domain.use_case

import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.feature.location.domain.model.Address
import com.quasavio.ee.shared.feature.location.domain.repository.LocationRepository

/**
 * Domain use case that resolves coordinates into a displayable address.
 */
class ReverseGeocodeCoordinates(private val repository: LocationRepository) {

    /**
     * Looks up an address for [latLng] and maps the DTO fields into the domain model.
     */
    suspend operator fun invoke(latLng: LatLng): Result<Address> {
        // Only a successful lookup is mapped; a repository failure is returned unchanged.
        return repository.reverseGeocode(latLng).map { dto ->
            // Missing or blank address text falls back to a fixed label.
            val address = dto.address?.ifBlank { null } ?: "Unnamed"
            val sublocality = dto.sublocality
            val placeId = dto.placeId

            // The address always carries the queried coordinates.
            Address(address, sublocality, latLng, placeId)
        }
    }
}
