package com.quasavio.ee.data.entity

/**
 * Object represents geolocation information with latitude and longitude.
 * This object is immutable.
 */
data class LocationEntity(
    val lat: Double,
    val lng: Double
)
