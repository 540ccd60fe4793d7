// Stand-in for the Google Maps SDK for Android (play-services-maps; it needs Google Play services and can't draw under Robolectric):
// how a new polyline looks.
package com.google.android.gms.maps.model

import android.graphics.Color

class PolylineOptions {
    internal var color: Int = Color.BLACK
        private set
    internal var width: Float = 10f
        private set

    /** ARGB colour of the line. */
    fun color(color: Int): PolylineOptions = apply { this.color = color }

    /** Width of the line in screen pixels. */
    fun width(width: Float): PolylineOptions = apply { this.width = width }
}
