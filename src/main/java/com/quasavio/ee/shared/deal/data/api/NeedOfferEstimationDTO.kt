package com.quasavio.ee.shared.deal.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Driver's estimated time and distance to the pickup; either may be absent.
 */
@Serializable
class NeedOfferEstimationDTO(
    @SerialName("time_seconds") val timeSeconds: Long? = null,
    @SerialName("distance_meters") val distanceMeters: Int? = null,
)
