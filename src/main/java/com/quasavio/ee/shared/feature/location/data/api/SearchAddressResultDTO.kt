/*
 * Holds one decoded address search result; every field defaults to null, so JSON missing any key
 * still decodes.
 */
package com.quasavio.ee.shared.feature.location.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class SearchAddressResultDTO(
    val lat: Double? = null,
    val lng: Double? = null,
    val address: AddressDTO? = null,
    @SerialName("place_id")
    val placeId: String? = null,
    val type: Int? = null,
)
