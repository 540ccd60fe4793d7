/*
 * Feeds locations into a Google map's my-location layer. setLocation caches the newest location
 * and pushes it to the listener registered by activate. activate replays any cached location at
 * once, and after deactivate updates are only cached until the next activate.
 */
package com.quasavio.ee.map.google

import com.google.android.gms.maps.LocationSource
import com.quasavio.ee.core_ui.util.toGmsLocation

class GoogleMapLocationSource : LocationSource {
    private var onLocationChangedListener: LocationSource.OnLocationChangedListener? = null
    private var lastLocation: com.quasavio.ee.shared.core.location.Location? = null

    override fun activate(listener: LocationSource.OnLocationChangedListener) {
        onLocationChangedListener = listener
        notifyListener()
    }

    override fun deactivate() {
        onLocationChangedListener = null
    }

    fun setLocation(location: com.quasavio.ee.shared.core.location.Location?) {
        lastLocation = location
        notifyListener()
    }

    private fun notifyListener() {
        lastLocation?.let { location ->
            onLocationChangedListener?.onLocationChanged(location.toGmsLocation())
        }
    }
}
