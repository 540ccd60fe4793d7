/*
 * Serializable request body holding an applicant's name, personal code, birth date, contact,
 * address and driver's license details; @SerialName renames keys, so idNumber is written as
 * "personal_code" and phone as "phone_no".
 */
package com.quasavio.ee.shared.car_sharing.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class SignUpToAutoleviRequestBodyDTO(
    @SerialName("first_name") val firstName: String,
    @SerialName("last_name") val lastName: String,
    @SerialName("personal_code") val idNumber: String,
    @SerialName("date_of_birth") val dateOfBirth: String,
    val email: String,
    @SerialName("phone_no") val phone: String,
    val address: AddressBodyDTO,
    @SerialName("drivers_license") val driversLicense: DriversLicenseBodyDTO
)
