/*
 * Holds the kotlinx.serialization request body for an address search: coordinates, query text,
 * session token and a numeric type.
 */
package com.quasavio.ee.shared.feature.location.data.api

import com.quasavio.ee.shared.core.data.api.model.UnquotedStringSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * lat and lng go through UnquotedStringSerializer instead of default string encoding, and
 * sessionToken maps to the session_token key.
 */
@Serializable
class SearchAddressBodyDTO(
    @Serializable(with = UnquotedStringSerializer::class)
    val lat: String?,
    @Serializable(with = UnquotedStringSerializer::class)
    val lng: String?,
    val query: String?,
    @SerialName("session_token")
    val sessionToken: String?,
    val type: Int,
)
