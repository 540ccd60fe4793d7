/*
 * Places a tappable pin image in a FrameLayout overlay at a service cluster's coordinates, using
 * margins computed from the map projection. attach adds the view and wires the click to
 * state.onClick, refresh repositions it, and detach removes both.
 */
package com.quasavio.ee.presentation.common.map

import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.presentation.removeFromParent
import com.quasavio.ee.presentation.util.ResourcesUtil
import com.quasavio.ee.shared.home.presentation.ServiceClusterUiState

class ServicePinMarker(private val markerView : ImageView , private val state : ServiceClusterUiState , private val width : Int , private val height : Int , private val bottomPadding : Int) {

    private val layoutParams = FrameLayout.LayoutParams(width, height, Gravity.LEFT)

    fun attach(overlayView : FrameLayout) {
        markerView.scaleType = ImageView.ScaleType.FIT_XY
        overlayView.addView(markerView, layoutParams)
        markerView.setImageResource(ResourcesUtil.drawableResId(state.imageKey, markerView.context))
        markerView.setOnClickListener {
            state.onClick.invoke()
        }
    }

    fun detach() {
        markerView.setOnClickListener(null)
        markerView.removeFromParent()
    }

    fun refresh(projection: Projection){
        val point = projection.toScreenLocation(LatLng(state.lat, state.lng))
        layoutParams.leftMargin = point.x - width / 2
        // The point sits bottomPadding pixels above the image's bottom edge: with a 40×60 image,
        // padding 6 and point (200, 300), the margins are (180, 246).
        layoutParams.topMargin = point.y - (height - bottomPadding)
        markerView.layoutParams = layoutParams
    }
}
