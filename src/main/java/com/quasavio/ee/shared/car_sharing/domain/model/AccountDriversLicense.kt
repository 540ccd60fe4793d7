/*
 * Holds a license number, with an expiry date and country that may be null.
 */
package com.quasavio.ee.shared.car_sharing.domain.model

import com.quasavio.ee.shared.core.domain.model.Country
import kotlinx.datetime.LocalDate

data class AccountDriversLicense(
    val number: String,
    val expiryDate: LocalDate?,
    val country: Country?,
)
