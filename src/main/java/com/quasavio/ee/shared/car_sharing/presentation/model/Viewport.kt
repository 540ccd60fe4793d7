package com.quasavio.ee.shared.car_sharing.presentation.model

import com.quasavio.ee.shared.core.domain.model.LatLng

/**
 * Represents a geographic viewport with northeast and southwest bounds.
 */
data class Viewport(
    val northeast: LatLng,
    val southwest: LatLng
)
