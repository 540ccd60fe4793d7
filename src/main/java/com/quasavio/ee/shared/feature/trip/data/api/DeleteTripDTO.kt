/*
 * Serializable wrapper holding one boolean under the JSON key success.
 */
package com.quasavio.ee.shared.feature.trip.data.api

import kotlinx.serialization.Serializable

@Serializable
class DeleteTripDTO(
    val success: Boolean
)
