/*
 * Holds one location fix: coordinates together with accuracy and bearing values.
 */
package com.quasavio.ee.shared.core.location

import com.quasavio.ee.shared.core.domain.model.LatLng

data class Location(
    val latLng: LatLng,
    val accuracy: Float,
    val bearing: Float,
)
