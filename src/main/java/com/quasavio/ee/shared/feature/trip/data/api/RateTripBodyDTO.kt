/*
 * Request body for TripApi.rateTrip: an integer score and an optional comment.
 */
package com.quasavio.ee.shared.feature.trip.data.api

import kotlinx.serialization.Serializable

@Serializable
class RateTripBodyDTO(
    val score: Int,
    val comment: String? = null,
)
