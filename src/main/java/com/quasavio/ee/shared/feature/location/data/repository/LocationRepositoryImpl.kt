/*
 * Wraps each location API call in a Result, logs the request and its outcome, and keeps a shared
 * in-memory cache for reverse geocoding, popular client addresses and client destinations. Every
 * network call rethrows coroutine cancellation and turns any other throwable into a failure built
 * by ManagedException.transform. Cached lookups read the state flow's current value, and writes go
 * through update with results returned by LocationCache methods. Cached entries are served without
 * a network call until clearCache swaps in an empty LocationCache. Address search, address details
 * and route fetches go to the API every time.
 */
package com.quasavio.ee.shared.feature.location.data.repository

import co.touchlab.kermit.Logger

import com.quasavio.ee.shared.core.data.ManagedException
import com.quasavio.ee.shared.core.data.getApiResLog
import com.quasavio.ee.shared.core.data.mapper.toLatLng
import com.quasavio.ee.shared.core.data.mapper.toLatLngBodyDTO
import com.quasavio.ee.shared.core.data.util.cacheKey
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.util.toStringExpanded
import com.quasavio.ee.shared.feature.location.data.api.ClientAddressDTO
import com.quasavio.ee.shared.feature.location.data.api.GeoRouteDTO
import com.quasavio.ee.shared.feature.location.data.api.GeocodeResultDTO
import com.quasavio.ee.shared.feature.location.data.api.GetAddressDetailsBodyDTO
import com.quasavio.ee.shared.feature.location.data.api.LocationApi
import com.quasavio.ee.shared.feature.location.data.api.SearchAddressBodyDTO
import com.quasavio.ee.shared.feature.location.data.api.SearchAddressResultDTO
import com.quasavio.ee.shared.feature.location.domain.model.Address
import com.quasavio.ee.shared.feature.location.domain.repository.LocationRepository

import kotlin.coroutines.cancellation.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class LocationRepositoryImpl(
    private val api: LocationApi,
    private val log: Logger
) : LocationRepository {
    /**
     * Shared by every cached method. Reads use .value, and writes use update, which reruns its
     * lambda if another coroutine changed the value first, so concurrent writes are not silently
     * overwritten.
     */
    private val _cache = MutableStateFlow(LocationCache())

    override fun clearCache() {
        log.d { "Clear Cache" }
        // Swapping in an empty cache makes the next geocoding, popular-address and destination
        // calls go back to the API.
        _cache.update {
            LocationCache()
        }
    }

    override suspend fun reverseGeocode(location: LatLng): Result<GeocodeResultDTO> {
        // The key and the request body both use 7 decimals, so a cached entry corresponds to the
        // coordinate that was actually sent.
        val key = location.cacheKey(decimals = 7)
        log.i { "Reverse Geocoding ($key)" }
        // A non-null cache entry short-circuits the call. A null entry falls through the elvis to
        // the network branch below.
        return _cache.value.geocodingForKey(key = key)?.let {
            log.d { "Returning From Cache" }
            Result.success(it)
        } ?: (try {
            Result.success(api.reverseGeocode(location.toLatLngBodyDTO(decimals = 7)))
        } catch (e: Throwable) {
            // Cancellation must propagate; other errors become a managed failure
            if (e is CancellationException) throw e
            // Only non-cancellation errors reach here. Letting CancellationException escape keeps
            // structured concurrency working when the caller's scope is cancelled.
            Result.failure<GeocodeResultDTO>(ManagedException.transform(e))
        }).onSuccess { response ->
            log.i { "Reverse Geocoding Response ($key):, address = ${response.address}, sublocality = ${response.sublocality}]" }
            // Only responses carrying at least one of address, sublocality or placeId are stored.
            // An all-null answer is not cached, so the same point is queried again next time.
            if (response.address != null || response.sublocality != null || response.placeId != null) {
                _cache.update { it.updateGeocoding(key = key, value = response) }
            }
        }.onFailure {
            // Failures here are logged at error level, while the other methods log failures at
            // debug level.
            log.e { "Reverse Geocoding Response ($key): ${it.getApiResLog()}" }
        }
    }

    override suspend fun searchAddress(
        address: Address?,
        query: String?,
        type: Int,
        sessionToken: String?
    ): Result<List<SearchAddressResultDTO>> {
        // This key only labels log lines. When address or its latLng is null, the key and both lat
        // and lng in the body are null, and the search is sent without coordinates.
        val cacheKey = address?.latLng?.cacheKey(decimals = 7)
        log.d { "Search Address ($cacheKey - $query - $type)" }
        val body = SearchAddressBodyDTO(
            lat = address?.latLng?.lat?.toStringExpanded(decimals = 7),
            lng = address?.latLng?.lng?.toStringExpanded(decimals = 7),
            query = query,
            sessionToken = sessionToken,
            type = type
        )
        // Search results are never cached, so repeated queries always reach the API.
        return (try {
            Result.success(api.searchAddress(body))
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure<List<SearchAddressResultDTO>>(ManagedException.transform(e))
        }).onSuccess {
            log.d { "Search Address Response ($cacheKey - $query - $type): ${it.size} items" }
        }.onFailure {
            log.d { "Search Address Response ($cacheKey - $query - $type): ${it.getApiResLog()}" }
        }
    }

    override suspend fun getAddressDetails(
        placeId: String,
        type: Int,
        sessionToken: String
    ): Result<SearchAddressResultDTO> {
        log.d { "Get Address Details ($placeId - $type)" }
        val body = GetAddressDetailsBodyDTO(
            type = type,
            placeId = placeId,
            sessionToken = sessionToken
        )
        // Details are fetched fresh on every call, and the session token is passed through
        // unchanged.
        return (try {
            Result.success(api.getAddressDetails(body))
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure<SearchAddressResultDTO>(ManagedException.transform(e))
        }).onSuccess {
            log.d { "Get Address Details Response ($placeId - $type)" }
        }.onFailure {
            log.d { "Get Address Details Response ($placeId - $type): ${it.getApiResLog()}" }
        }
    }

    override suspend fun fetchGeoRoute(
        startLocation: LatLng,
        endLocation: LatLng
    ): Result<GeoRouteDTO> {
        // Built only for log messages at 6 decimals, matching the precision of the route request
        // body. Routes are not cached.
        val key = "${startLocation.cacheKey(decimals = 6)} -> ${
            endLocation.cacheKey(
                decimals = 6
            )
        }"
        log.d { "Fetch Geo Route ($key)" }
        return (try {
            Result.success(
                api.geoRoute(
                    startLoc = startLocation.toLatLngBodyDTO(decimals = 6),
                    endLoc = endLocation.toLatLngBodyDTO(decimals = 6)
                )
            )
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure<GeoRouteDTO>(ManagedException.transform(e))
        }).onSuccess {
            log.d { "Geo Route Response ($key): [distance = ${it.summary?.distance}, duration = ${it.summary?.duration}, line = ${it.line}]" }
        }.onFailure {
            log.d { "Geo Route Response ($key): ${it.getApiResLog()}" }
        }
    }

    override suspend fun fetchMostPopularClientAddresses(): Result<List<ClientAddressDTO>> {
        log.d { "Fetch Most Popular Client Addresses" }
        // An empty cached list is treated as a miss, and only non-empty responses are stored, so
        // an empty API answer leads to another request on the next call.
        return _cache.value.popularClientAddresses().let {
            if (it.isNotEmpty()) {
                log.d { "Returning From Cache" }
                Result.success(it)
            } else
                (try {
                    Result.success(api.mostPopularClientAddresses())
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Result.failure<List<ClientAddressDTO>>(ManagedException.transform(e))
                }).onSuccess {
                    log.d { "Most Popular Client Addresses Response: ${it.size} items" }
                    if (it.isNotEmpty()) {
                        _cache.update { cache -> cache.updatePopularClientAddresses(it) }
                    }
                }.onFailure {
                    log.d { "Most Popular Client Addresses Response: ${it.getApiResLog()}" }
                }
        }
    }

    override suspend fun fetchClientDestinations(pickup: ClientAddressDTO): Result<List<ClientAddressDTO>> {
        // This key uses only 3 decimals, coarser than geocoding, so pickups whose rounded keys
        // match share one cached destination list. The request body uses the same precision.
        val cacheKey = pickup.location.toLatLng().cacheKey(decimals = 3)
        log.d { "Fetch Client Destinations (${pickup.address.street}), ($cacheKey)" }
        // A missing entry and an empty list are both mapped to null, so either one falls through
        // to the API call.
        return _cache.value.clientDestinationsForKey(cacheKey)?.let {
            if (it.isNotEmpty()) {
                log.d { "Returning From Cache" }
                Result.success(it)
            } else null
        } ?: (try {
            Result.success(
                api.clientDestinations(
                    pickupStreet = pickup.address.street,
                    pickupLocation = pickup.location.toLatLng().toLatLngBodyDTO(decimals = 3)
                )
            )
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure<List<ClientAddressDTO>>(ManagedException.transform(e))
        }).onSuccess {
            log.d { "Client Destinations Response ($cacheKey): ${it.size} items" }
            // Only non-empty destination lists are stored under the pickup key, which keeps the
            // empty-means-miss rule above consistent.
            if (it.isNotEmpty()) {
                _cache.update { cache -> cache.updateClientDestinations(key = cacheKey, value = it) }
            }
        }.onFailure {
            log.d { "Client Destinations Response ($cacheKey): ${it.getApiResLog()}" }
        }
    }

}
