/*
 * Contract for a map marker: id, icon key, position, click callback and an Anchor that defaults to
 * x 0.5, y 1.
 */
package com.quasavio.ee.shared.core_map.model

import com.quasavio.ee.shared.core.domain.model.LatLng

abstract class BaseMarker {

    abstract val id: String
    abstract val iconKey: String
    abstract val latLng: LatLng
    abstract val onClicked: () -> Unit
    abstract val anchor: Anchor

    data class Anchor(
        val x: Float = 0.5f,
        val y: Float = 1f,
    )
}
