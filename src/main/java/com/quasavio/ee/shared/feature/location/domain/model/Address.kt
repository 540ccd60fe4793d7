package com.quasavio.ee.shared.feature.location.domain.model

import com.quasavio.ee.shared.core.domain.model.LatLng

/**
 * Domain model that carries all the information required to describe a physical address.
 *
 * @property street Display name of the location.
 * @property city City or locality associated with the address, if available.
 * @property latLng Latitude/longitude pair that identifies the location on the map.
 * @property placeId Optional place identifier, if available.
 */
data class Address(
    val street: String,
    val city: String?,
    val latLng: LatLng,
    val placeId: String?,
)
