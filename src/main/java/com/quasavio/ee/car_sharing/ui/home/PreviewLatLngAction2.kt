/*
 * Accepts a single LatLng and ignores it, so calling it changes nothing.
 */
package com.quasavio.ee.car_sharing.ui.home

import com.quasavio.ee.shared.core.domain.model.LatLng

private object PreviewLatLngAction2 : (LatLng) -> Unit {
    override fun invoke(latLng: LatLng) {
    }
}
