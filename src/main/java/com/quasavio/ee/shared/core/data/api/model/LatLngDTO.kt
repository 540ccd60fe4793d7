/*
 * Holds a serializable lat and lng pair as Doubles, unlike the string-based LatLngBodyDTO.
 */
package com.quasavio.ee.shared.core.data.api.model

import kotlinx.serialization.Serializable

@Serializable
class LatLngDTO(
    val lat: Double,
    val lng: Double,
)
