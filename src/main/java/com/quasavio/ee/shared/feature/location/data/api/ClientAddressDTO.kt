/*
 * Serializable pairing of a client address with a required LatLngDTO position, for
 * kotlinx.serialization.
 */
package com.quasavio.ee.shared.feature.location.data.api

import com.quasavio.ee.shared.core.data.api.model.LatLngDTO
import kotlinx.serialization.Serializable

@Serializable
class ClientAddressDTO(
    val address: Address,
    val location: LatLngDTO,
) {
    /**
     * Every field defaults to null, so absent keys still decode.
     */
    @Serializable
    class Address(
        val id: Long? = null,
        val street: String? = null,
        val city: String? = null,
    )
}
