/*
 * Shows a small square waypoint image in a FrameLayout overlay, centred on a LatLng by margins
 * recomputed from the projection on each refresh.
 */
package com.quasavio.ee.presentation.common.map

import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.presentation.removeFromParent
import com.quasavio.ee.util.Device

class WayPointMarker(private val markerView: ImageView , private var position : LatLng) {

    private val size = Device.dp( 13f )

    private val layoutParams = FrameLayout.LayoutParams( size , size , Gravity.LEFT)

    fun attach(overlayView : FrameLayout) {
        markerView.scaleType = ImageView.ScaleType.FIT_XY
        overlayView.addView(markerView, layoutParams)
    }

    fun detach(){
        markerView.removeFromParent()
    }

    fun updatePosition( position : LatLng ) {
        // The view moves only on the next refresh.
        this.position = position
    }

    fun refresh(projection: Projection){
        val point = projection.toScreenLocation(position)
        layoutParams.leftMargin = point.x - size / 2
        // Integer halving: for a 39 px size and point (100, 200), the margins are (81, 181).
        layoutParams.topMargin = point.y - size / 2
        markerView.layoutParams = layoutParams
    }

    fun latLng() = position
}
