/*
 * Serializable registration body that maps its four properties to snake_case JSON keys; only
 * lastName is nullable, and the date of birth and country code are kept as plain strings.
 */
package com.quasavio.ee.shared.us_token.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class RegisterInKoosBodyDTO(
    @SerialName("first_name")
    val firstName: String,
    @SerialName("last_name")
    val lastName: String?,
    @SerialName("date_of_birth")
    val dateOfBirth: String,
    @SerialName("country_code")
    val countryCode: String
)
