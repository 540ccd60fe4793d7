/*
 * Serializable geocode result; placeId is read from the JSON key place_id, and every field
 * defaults to null when its key is absent.
 */
package com.quasavio.ee.shared.feature.location.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class GeocodeResultDTO(
    val address: String? = null,
    val sublocality: String? = null,
    @SerialName("place_id")
    val placeId: String? = null,
)
