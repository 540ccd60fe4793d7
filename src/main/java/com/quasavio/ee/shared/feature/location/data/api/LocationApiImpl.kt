/*
 * Wraps an injected Ktor HttpClient to call location endpoints: reverse geocoding, address search
 * and detail lookup, routing between two points, and the current client's popular and destination
 * addresses. Each method builds one request against a relative path, so it relies on the host
 * configured on the client. GET calls pass coordinates as query parameters, POST calls send a JSON
 * body, and body() deserializes each response into the declared DTO type.
 */
package com.quasavio.ee.shared.feature.location.data.api

import com.quasavio.ee.shared.core.data.api.model.LatLngBodyDTO
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

internal class LocationApiImpl(
    private val client: HttpClient
) : LocationApi {

     override suspend fun reverseGeocode(loc: LatLngBodyDTO): GeocodeResultDTO {
         return client.get("/api/v2/geo/reverse-geocoding") {
             parameter("latitude", loc.lat)
             parameter("longitude", loc.lng)
         }.body()
    }

    override suspend fun searchAddress(body: SearchAddressBodyDTO): List<SearchAddressResultDTO> {
        return client.post("/api/v4/address/search") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
    }

    /**
     * Reuses the same search endpoint as searchAddress with a different body and keeps only the
     * first result; first() throws NoSuchElementException when the list is empty.
     */
    override suspend fun getAddressDetails(body: GetAddressDetailsBodyDTO): SearchAddressResultDTO {
        return client.post("/api/v4/address/search") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body<List<SearchAddressResultDTO>>().first()
    }

    override suspend fun geoRoute(startLoc: LatLngBodyDTO, endLoc: LatLngBodyDTO): GeoRouteDTO {
        return client.get("/api/v2/geo/route") {
            parameter("start_latitude", startLoc.lat)
            parameter("start_longitude", startLoc.lng)
            parameter("finish_latitude", endLoc.lat)
            parameter("finish_longitude", endLoc.lng)
            // Asks the server to return the route geometry in encoded polyline format.
            parameter("geometry_format", "encodedpolyline")
        }.body()
    }

    override suspend fun mostPopularClientAddresses(): List<ClientAddressDTO> {
        return client.get("/api/v2/clients/me/addresses/most-popular").body()
    }

    override suspend fun clientDestinations(
        pickupStreet: String?,
        pickupLocation: LatLngBodyDTO
    ): List<ClientAddressDTO> {
        return client.get("/api/v2/clients/me/addresses/destinations") {
            // Ktor's parameter() skips null values, so a null pickupStreet sends only the pickup
            // coordinates.
            parameter("street", pickupStreet)
            parameter("pickup_latitude", pickupLocation.lat)
            parameter("pickup_longitude", pickupLocation.lng)
        }.body()
    }
}
