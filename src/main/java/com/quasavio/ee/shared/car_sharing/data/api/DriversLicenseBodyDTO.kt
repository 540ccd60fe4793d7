/*
 * Holds driver's license details as three strings, serialized under snake_case keys.
 */
package com.quasavio.ee.shared.car_sharing.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding needs all three keys.
 */
@Serializable
class DriversLicenseBodyDTO(
    @SerialName("license_no")
    val number: String,
    @SerialName("expiration_date")
    val expiryDate: String,
    @SerialName("issuing_country")
    val countryCode: String
)
