/*
 * A no-argument action bound to the map UI state given at construction; each invocation forwards
 * to that state's onMyLocationClicked handler.
 */
package com.quasavio.ee.car_sharing.ui.home

import com.quasavio.ee.shared.car_sharing.presentation.home.CarMarkerItem
import com.quasavio.ee.shared.core_map.model.BaseOverlayItem
import com.quasavio.ee.shared.core_map.presentation.MapUiState

private class MyLocationClickAction(
    private val mapState: MapUiState<CarMarkerItem, BaseOverlayItem>,
) : () -> Unit {
    override fun invoke() {
        mapState.onMyLocationClicked()
    }
}
