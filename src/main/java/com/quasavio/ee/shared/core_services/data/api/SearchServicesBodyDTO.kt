/*
 * Builds a kotlinx.serialization request body that nests a location filter as filters.location,
 * carrying latitude, longitude and a search radius in meters.
 */
package com.quasavio.ee.shared.core_services.data.api

import com.quasavio.ee.shared.core.data.api.model.UnquotedStringSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class SearchServicesBodyDTO(
    val filters: FiltersDTO
) {
    @Serializable
    class FiltersDTO(
        val location: LocationDTO
    )

    /**
     * Coordinates stay as String and are encoded through UnquotedStringSerializer, while the
     * radius is written under the JSON key radius_m.
     */
    @Serializable
    class LocationDTO(
        @Serializable(with = UnquotedStringSerializer::class)
        val lat: String,
        @Serializable(with = UnquotedStringSerializer::class)
        val lng: String,
        @SerialName("radius_m")
        val radiusInMeters: Int
    )
}
