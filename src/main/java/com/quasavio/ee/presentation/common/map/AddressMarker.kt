/*
 * Pins a view-based address marker onto a map overlay FrameLayout and places it at a fixed LatLng
 * using screen margins. attach adds the view and fixes its size once. refresh turns the coordinate
 * into a screen point through the given projection and must be called again whenever the camera
 * moves. The update methods change only the text inside the marker view.
 */
package com.quasavio.ee.presentation.common.map

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.presentation.common.mapmarker.AddressMarkerView
import com.quasavio.ee.presentation.common.mapmarker.PickupEtaCell
import com.quasavio.ee.presentation.removeFromParent

class AddressMarker(
    private val markerView: AddressMarkerView,
    private val position: LatLng,
) {

    /**
     * One params object is kept and reused so that refresh only has to change the margins; with
     * Gravity.LEFT the margins are counted from the overlay's left edge.
     */
    private val layoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT,
        Gravity.LEFT
    )

    fun attach(overlayView: FrameLayout) {
        overlayView.addView(markerView, layoutParams)
        // Measure and save view size to use it as the FrameLayout LayoutParams width/height.
        markerView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // The view's width and height stay 0 until layout has run, so layout is called here with
        // the measured size before they are read.
        markerView.layout(0, 0, markerView.measuredWidth, markerView.measuredHeight)
        layoutParams.width = markerView.width
        layoutParams.height = markerView.height
    }

    fun detach() {
        markerView.removeFromParent()
    }

    fun updateTitle(title: String) {
        markerView.title.text = title
    }

    /**
     * Nothing happens when the eta cell is not a PickupEtaCell or its value view is null.
     */
    fun updateEta(eta: String) {
        (markerView.etaCell as? PickupEtaCell)?.value?.text = eta
    }

    fun refresh(projection: Projection) {
        val point = projection.toScreenLocation(position)
        // The anchor is a fraction of the view's size, so the anchor point lands on the
        // coordinate; for example, a point at x 500, width 120 and anchorX 0.5 gives leftMargin
        // 440.
        layoutParams.leftMargin = point.x - (markerView.width * markerView.getAnchorX()).toInt()
        layoutParams.topMargin = point.y - (markerView.height * markerView.getAnchorY()).toInt()
        markerView.layoutParams = layoutParams
    }

    fun latLng(): LatLng = position
}
