/*
 * Converts between the shared Location model and android.location.Location. Only latitude,
 * longitude, accuracy and bearing are carried over; other platform fields, such as time or
 * altitude, stay at their defaults.
 */
package com.quasavio.ee.core_ui.util

import android.location.Location
import com.quasavio.ee.shared.core.domain.model.LatLng

fun com.quasavio.ee.shared.core.location.Location.toGmsLocation() = Location("").apply {
    latitude = latLng.lat
    longitude = latLng.lng
    accuracy = this@toGmsLocation.accuracy
    bearing = this@toGmsLocation.bearing
}

fun Location.toLocation() = com.quasavio.ee.shared.core.location.Location(
    latLng = LatLng(
        lat = latitude,
        lng = longitude
    ),
    accuracy = accuracy,
    bearing = bearing,
)
