/*
 * A callback taking one LatLng that discards it; invoking it has no effect.
 */
package com.quasavio.ee.car_sharing.ui.home

import com.quasavio.ee.shared.core.domain.model.LatLng

private object PreviewLatLngAction : (LatLng) -> Unit {
    override fun invoke(latLng: LatLng) {
    }
}
