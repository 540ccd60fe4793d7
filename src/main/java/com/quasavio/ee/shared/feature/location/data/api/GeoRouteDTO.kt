package com.quasavio.ee.shared.feature.location.data.api

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a response missing any key still decodes.
 */
@Serializable
internal class GeoRouteDTO(
    val summary: Summary? = null,
    val line: String? = null,
) {
    @Serializable
    internal class Summary(
        val distance: Float? = null,
        val duration: Float? = null
    )
}
