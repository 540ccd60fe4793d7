/*
 * Suspending contract for location lookups: reverse geocoding, routing between two points, address
 * search and detail fetch, and client address lists, with coordinates passed as LatLngBodyDTO.
 */
package com.quasavio.ee.shared.feature.location.data.api

import com.quasavio.ee.shared.core.data.api.model.LatLngBodyDTO

interface LocationApi {
    suspend fun reverseGeocode(loc: LatLngBodyDTO): GeocodeResultDTO

    suspend fun geoRoute(startLoc: LatLngBodyDTO, endLoc: LatLngBodyDTO): GeoRouteDTO

    suspend fun getAddressDetails(body: GetAddressDetailsBodyDTO): SearchAddressResultDTO

    /**
     * pickupStreet may be null, but a pickup coordinate is always required.
     */
    suspend fun clientDestinations(
        pickupStreet: String?,
        pickupLocation: LatLngBodyDTO,
    ): List<ClientAddressDTO>

    suspend fun searchAddress(body: SearchAddressBodyDTO): List<SearchAddressResultDTO>

    suspend fun mostPopularClientAddresses(): List<ClientAddressDTO>
}
