/*
 * Holds registration details where only the last name may be null.
 */
package com.quasavio.ee.shared.us_token.domain.model

data class RegisterInKoosData(
    val firstName: String,
    val lastName: String?,
    val dateOfBirth: String,
    val countryCode: String
)
