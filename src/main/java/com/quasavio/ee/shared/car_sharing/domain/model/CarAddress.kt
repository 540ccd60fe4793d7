/*
 * Holds a car's location as three text parts, each of which may be null.
 */
package com.quasavio.ee.shared.car_sharing.domain.model

data class CarAddress(
    val country: String?,
    val county: String?,
    val city: String?,
)
