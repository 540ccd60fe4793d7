/*
 * Holds an account's address as immutable fields; all five are required and non-null.
 */
package com.quasavio.ee.shared.car_sharing.domain.model

import com.quasavio.ee.shared.core.domain.model.Country

data class AccountAddress(
    val country: Country,
    val city: String,
    val street: String,
    val house: String,
    val apartment: String,
)
