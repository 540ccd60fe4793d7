/*
 * Holds a latitude and longitude pair with optional place names.
 */
package com.quasavio.ee.shared.car_sharing.data.api

import kotlinx.serialization.Serializable

/**
 * The place names default to null, so decoding accepts input that omits them.
 */
@Serializable
class LocationDTO(
    val lat: Double,
    val lng: Double,
    val country: String? = null,
    val county: String? = null,
    val city: String? = null
)
