/*
 * Implements MapProjection, which exposes northeast and southwest LatLng bounds and converts a
 * LatLng into an android.graphics.Point screen position.
 */
package com.quasavio.ee.map.huawei

import android.graphics.Point
import com.quasavio.ee.map.contract.MapProjection
import com.quasavio.ee.shared.core.domain.model.LatLng

class HuaweiMapProjection : MapProjection {

    override val northeast: LatLng
        get() = TODO("Not yet implemented")
    override val southwest: LatLng
        get() = TODO("Not yet implemented")

    override fun toScreenLocation(latLng: LatLng): Point {
        TODO("Not yet implemented")
    }
}
