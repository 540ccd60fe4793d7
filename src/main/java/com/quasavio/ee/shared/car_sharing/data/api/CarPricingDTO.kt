package com.quasavio.ee.shared.car_sharing.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each price may be absent; the mapper leaves a missing one out of the car's rent costs.
 */
@Serializable
class CarPricingDTO(
    @SerialName("daily_price") val dailyPrice: Double? = null,
    @SerialName("weekly_price") val weeklyPrice: Double? = null,
    @SerialName("monthly_price") val monthlyPrice: Double? = null,
)
