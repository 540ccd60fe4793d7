/*
 * Holds a lat and lng pair as strings, each encoded through UnquotedStringSerializer instead of
 * the default string serializer.
 */
package com.quasavio.ee.shared.core.data.api.model

import kotlinx.serialization.Serializable

@Serializable
data class LatLngBodyDTO(
    @Serializable(with = UnquotedStringSerializer::class) val lat: String,
    @Serializable(with = UnquotedStringSerializer::class) val lng: String,
)
