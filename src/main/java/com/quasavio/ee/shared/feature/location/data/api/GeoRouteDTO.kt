/*
 * Serializable route holding an optional distance-and-duration summary plus a line string; the
 * null defaults let JSON with absent keys still decode.
 */
package com.quasavio.ee.shared.feature.location.data.api

import kotlinx.serialization.Serializable

@Serializable
class GeoRouteDTO(
    val summary: Summary? = null,
    val line: String? = null,
) {
    @Serializable
    class Summary(
        val distance: Float? = null,
        val duration: Float? = null
    )
}
