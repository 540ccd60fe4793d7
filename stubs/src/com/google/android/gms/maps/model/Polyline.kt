// Stand-in for the Google Maps SDK for Android (play-services-maps; it needs Google Play services and can't draw under Robolectric):
// a line through points on the map; changing it redraws the map.
package com.google.android.gms.maps.model

class Polyline internal constructor(options: PolylineOptions, private val onChange: () -> Unit) {
    internal val color: Int = options.color
    internal val width: Float = options.width

    var points: List<LatLng> = emptyList()
        set(value) {
            field = value.toList()
            onChange()
        }

    var isVisible: Boolean = true
        set(value) {
            field = value
            onChange()
        }
}
