/*
 * Serializable holder for a single Long, read from or written to the JSON key id.
 */
package com.quasavio.ee.shared.trip.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
class CreateTripResponseDTO(
    val id: Long
)
