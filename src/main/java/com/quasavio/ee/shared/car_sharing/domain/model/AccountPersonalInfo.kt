/*
 * Holds an account's personal details; only the date of birth is nullable, the rest are strings.
 */
package com.quasavio.ee.shared.car_sharing.domain.model

import kotlinx.datetime.LocalDate

data class AccountPersonalInfo(
    val firstName: String,
    val lastName: String,
    val dateOfBirth: LocalDate?,
    val idNumber: String,
    val email: String,
    val phone: String,
)
