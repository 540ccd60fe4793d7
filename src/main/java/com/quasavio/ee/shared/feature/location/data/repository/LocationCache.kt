package com.quasavio.ee.shared.feature.location.data.repository

import com.quasavio.ee.shared.feature.location.data.api.ClientAddressDTO
import com.quasavio.ee.shared.feature.location.data.api.GeocodeResultDTO

/**
 * Instances are never changed in place; every update returns a new copy, so callers must keep the
 * returned cache or the update is lost.
 */
data class LocationCache(
    private val geocoding: Map<String, GeocodeResultDTO> = emptyMap(),
    private val mostPopularClientAddresses: List<ClientAddressDTO> = emptyList(),
    private val clientDestinations: Map<String, List<ClientAddressDTO>> = emptyMap()
) {

    /**
     * Queries the cache for the latest [GeocodeResultDTO] for the provided [key].
     *
     * @param key the geocoding identifier to look up.
     * @return the cached geocode result, or `null` if nothing has been stored yet.
     */
    fun geocodingForKey(key: String): GeocodeResultDTO? {
        // Null only means nothing was ever recorded under key.
        return geocoding[key]
    }

    /**
     * Records the geocoding response [value] for the provided [key], returning an updated cache.
     *
     * @param key the geocoding identifier to store the response under.
     * @param value the geocode response to cache.
     * @return a new [LocationCache] containing the update.
     */
    fun updateGeocoding(
        key: String,
        value: GeocodeResultDTO
    ): LocationCache {
        // Copying into a new map leaves this instance's map untouched; put replaces any earlier
        // result under the same key.
        return copy(
            geocoding = geocoding.toMutableMap().apply { put(key, value) }
        )
    }

    /**
     * Returns the cached most popular client addresses.
     *
     * @return the addresses currently cached (possibly empty).
     */
    fun popularClientAddresses(): List<ClientAddressDTO> {
        return mostPopularClientAddresses
    }

    /**
     * Stores the provided [value] list of most popular client addresses.
     *
     * @param value the list of most popular client addresses.
     * @return a new [LocationCache] containing the updated addresses.
     */
    fun updatePopularClientAddresses(value: List<ClientAddressDTO>): LocationCache {
        return copy(
            mostPopularClientAddresses = value
        )
    }

    /**
     * Retrieves cached client destinations registered for the provided [key].
     *
     * @param key the identifier the destinations are stored under.
     * @return the cached addresses, or `null` when nothing has been stored.
     */
    fun clientDestinationsForKey(key: String): List<ClientAddressDTO>? {
        return clientDestinations[key]
    }

    /**
     * Stores or replaces the cached client destinations for the provided [key].
     *
     * @param key the identifier used to group destinations.
     * @param value the destination addresses to cache.
     * @return a new [LocationCache] containing the updated destinations.
     */
    fun updateClientDestinations(
        key: String,
        value: List<ClientAddressDTO>
    ): LocationCache {
        return copy(
            clientDestinations = clientDestinations.toMutableMap().apply {
                // Replaces any earlier list for key; a stored empty list reads back as empty,
                // unlike an absent key, which reads back null.
                put(key, value)
            }
        )
    }
}
