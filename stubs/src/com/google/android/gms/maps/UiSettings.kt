// Stand-in for the Google Maps SDK for Android (play-services-maps; it needs Google Play services
// and can't draw under Robolectric): gesture switches. The stand-in map never rotates or tilts,
// so these only record the choice.
package com.google.android.gms.maps

class UiSettings internal constructor() {
    var isRotateGesturesEnabled: Boolean = true

    var isTiltGesturesEnabled: Boolean = true
}
