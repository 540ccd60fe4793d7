/*
 * Serializable car nesting location, details and pricing DTOs; webAddress and carDetails use
 * snake_case JSON keys.
 */
package com.quasavio.ee.shared.car_sharing.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class CarDTO(
    val id: Long,
    @SerialName("web_address") val webAddress: String,
    val location: LocationDTO,
    @SerialName("car_details") val carDetails: CarDetailsDTO,
    val pricing: CarPricingDTO,
)
