/*
 * Immutable value pairing a camera location with a zoom level.
 */
package com.quasavio.ee.shared.core_map.presentation

import com.quasavio.ee.shared.core.domain.model.LatLng

data class CameraState(
    val location: LatLng,
    val zoom: Float,
)
