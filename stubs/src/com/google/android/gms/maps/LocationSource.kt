// Stand-in for the Google Maps SDK for Android (play-services-maps; it needs Google Play services
// and can't draw under Robolectric): supplies the my-location layer with fixes.
package com.google.android.gms.maps

import android.location.Location

interface LocationSource {
    fun activate(listener: OnLocationChangedListener)

    fun deactivate()

    interface OnLocationChangedListener {
        fun onLocationChanged(location: Location)
    }
}
