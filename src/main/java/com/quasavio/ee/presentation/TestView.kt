/*
 * Stacks a full-size MapView with a MapOverlayView added after it, so the overlay draws above the
 * map; both are exposed for the fragment to drive.
 */
package com.quasavio.ee.presentation

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.maps.MapView
import com.quasavio.ee.presentation.home.MapOverlayView

class TestView(context: Context) : FrameLayout(context) {

    val mapView: MapView = MapView(context)
    val mapOverlayView: MapOverlayView = MapOverlayView(context)

    init {
        addView(mapView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(mapOverlayView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
