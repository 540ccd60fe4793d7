/*
 * Serializable body that wraps one LatLngBodyDTO, serialized under the property name location.
 */
package com.quasavio.ee.shared.trip.data.api.dto

import com.quasavio.ee.shared.core.data.api.model.LatLngBodyDTO
import kotlinx.serialization.Serializable

@Serializable
class ShareLocationBodyDTO(
    val location: LatLngBodyDTO
)
