/*
 * Serializable address whose countryCode, house and apartment use JSON keys country, house_no,
 * apartment_no; apartment is nullable.
 */
package com.quasavio.ee.shared.car_sharing.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class AddressBodyDTO(
    @SerialName("country")
    val countryCode: String,
    val city: String,
    val street: String,
    @SerialName("house_no")
    val house: String,
    @SerialName("apartment_no")
    val apartment: String?,
)
