/*
 * Places one car on the map as a BaseMarker, with coordinates, an icon key and a click callback.
 */
package com.quasavio.ee.shared.car_sharing.presentation.home

import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core_map.model.BaseMarker

data class CarMarkerItem(
    val carId: String,
    override val latLng: LatLng,
    override val anchor: BaseMarker.Anchor = BaseMarker.Anchor(),
    override val iconKey: String,
    override val onClicked: () -> Unit,
) : BaseMarker() {
    /**
     * The id is derived from carId, so car "42" yields "CarMarkerItem_42".
     */
    override val id: String = "CarMarkerItem_${carId}"
}
