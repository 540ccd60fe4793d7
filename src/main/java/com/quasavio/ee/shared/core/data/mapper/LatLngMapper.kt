/*
 * Converts coordinates between API transfer objects and the domain LatLng, turning each coordinate
 * into text with a caller-chosen number of decimals for request bodies.
 */
package com.quasavio.ee.shared.core.data.mapper

import com.quasavio.ee.shared.core.data.api.model.LatLngBodyDTO
import com.quasavio.ee.shared.core.data.api.model.LatLngDTO
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.util.toStringExpanded

fun LatLngDTO.toLatLng(): LatLng = LatLng(
    lat = lat,
    lng = lng,
)

fun LatLng.toLatLngBodyDTO(decimals: Int): LatLngBodyDTO = LatLngBodyDTO(
    lat = lat.toStringExpanded(decimals),
    lng = lng.toStringExpanded(decimals),
)
