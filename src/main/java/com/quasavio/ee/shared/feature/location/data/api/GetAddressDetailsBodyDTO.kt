/*
 * Request body for an address-details lookup, serialized with kotlinx.serialization so placeId and
 * sessionToken go out under the snake_case keys place_id and session_token.
 */
package com.quasavio.ee.shared.feature.location.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class GetAddressDetailsBodyDTO(
    val type: Int,
    @SerialName("place_id") val placeId: String,
    @SerialName("session_token") val sessionToken: String,
)
