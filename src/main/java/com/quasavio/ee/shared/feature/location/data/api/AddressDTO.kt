/*
 * Serializable address parts, all optional; missing keys decode to null through the defaults.
 */
package com.quasavio.ee.shared.feature.location.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The formatted property reads and writes the JSON key formatted_address.
 */
@Serializable
class AddressDTO(
    val main: String? = null,
    val secondary: String? = null,
    @SerialName("formatted_address")
    val formatted: String? = null
)
