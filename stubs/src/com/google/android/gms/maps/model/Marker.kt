// Stand-in for the Google Maps SDK for Android (play-services-maps; it needs Google Play services and can't draw under Robolectric):
// a marker on the map.
package com.google.android.gms.maps.model

class Marker internal constructor(position: LatLng) {
    var position: LatLng = position

    var isVisible: Boolean = true
}
