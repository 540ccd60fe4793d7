/*
 * Takes a pickup and a drop LatLng and discards both; invoking it does nothing.
 */
package com.quasavio.ee.car_sharing.ui.home

import com.quasavio.ee.shared.core.domain.model.LatLng

private object PreviewLatLngPairAction : (LatLng, LatLng) -> Unit {
    override fun invoke(pickupLocation: LatLng, dropLocation: LatLng) {
    }
}
