/*
 * Minimal contract for a map overlay item: a string id and a position.
 */
package com.quasavio.ee.shared.core_map.model

import com.quasavio.ee.shared.core.domain.model.LatLng

abstract class BaseOverlayItem {

    abstract val id: String
    abstract val latLng: LatLng
}
