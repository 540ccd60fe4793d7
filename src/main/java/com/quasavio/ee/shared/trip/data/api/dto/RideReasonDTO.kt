/*
 * Serializable pair of a Long id and a title, using the property names as JSON keys.
 */
package com.quasavio.ee.shared.trip.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
class RideReasonDTO(val id: Long, val title: String)
