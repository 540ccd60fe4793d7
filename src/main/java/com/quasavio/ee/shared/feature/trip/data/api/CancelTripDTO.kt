/*
 * Serializes a numeric reason id and a text message as the JSON fields reason_id and
 * reason_message.
 */
package com.quasavio.ee.shared.feature.trip.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class CancelTripDTO(
    @SerialName("reason_id")
    val reason: Int,
    @SerialName("reason_message")
    val message: String
)
