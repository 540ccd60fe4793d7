/*
 * Declares the data source that the location use cases call for client destinations, popular
 * client addresses, routes between two points, address search and details, and reverse geocoding.
 * Each suspend call returns a Result, so callers branch on success or failure instead of catching
 * exceptions.
 */
package com.quasavio.ee.shared.feature.location.domain.repository

import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.feature.location.data.api.ClientAddressDTO
import com.quasavio.ee.shared.feature.location.data.api.GeoRouteDTO
import com.quasavio.ee.shared.feature.location.data.api.GeocodeResultDTO
import com.quasavio.ee.shared.feature.location.data.api.SearchAddressResultDTO
import com.quasavio.ee.shared.feature.location.domain.model.Address

interface LocationRepository {
    suspend fun fetchClientDestinations(pickup: ClientAddressDTO): Result<List<ClientAddressDTO>>
    suspend fun fetchMostPopularClientAddresses(): Result<List<ClientAddressDTO>>
    suspend fun fetchGeoRoute(
        startLocation: LatLng,
        endLocation: LatLng
    ): Result<GeoRouteDTO>
    suspend fun searchAddress(
        address: Address?,
        query: String?,
        type: Int,
        sessionToken: String?
    ): Result<List<SearchAddressResultDTO>>

    suspend fun getAddressDetails(
        placeId: String,
        type: Int,
        sessionToken: String
    ): Result<SearchAddressResultDTO>

    suspend fun reverseGeocode(
        location: LatLng
    ): Result<GeocodeResultDTO>

    /**
     * This is not a suspend function, so it can be called outside a coroutine.
     */
    fun clearCache()
}
