/*
 * Feeds the app's own location stream into the Google Maps location layer. On activate it stores
 * the map's listener and sends the last known location at once. It then forwards each
 * locationChanged notification until deactivate unregisters it and drops the listener. Each
 * forwarded location also goes to the open onLocationChanged hook, so subclasses can react to the
 * same fixes the map receives.
 */
package com.quasavio.ee.presentation.common.map

import com.google.android.gms.maps.LocationSource
import com.quasavio.ee.App
import com.quasavio.ee.core_ui.util.toGmsLocation
import com.quasavio.ee.event.NotificationCenter
import com.quasavio.ee.shared.core.location.Location
import com.quasavio.ee.shared.core.location.LocationService
import com.quasavio.ee.util.log.L

open class MapsLocationSource : LocationSource, NotificationCenter.Listener {

    private val locationService: LocationService = App.locationService
    private var onLocationChangedListener: LocationSource.OnLocationChangedListener? = null

    override fun activate(listener: LocationSource.OnLocationChangedListener) {
        L.d(TAG, "activate")
        onLocationChangedListener = listener
        // A missing last location converts to null, and handleLocation then ignores it.
        locationService.lastLocation.value.let { location: Location? -> handleLocation(location?.toGmsLocation()) }
        NotificationCenter.get().addObserver(this, NotificationCenter.locationChanged)
    }

    override fun onNotificationReceived(id: Int, vararg args: Any?) {
        if (id == NotificationCenter.locationChanged) {
            // The first argument is cast to an Android Location, so this notification must carry
            // one in that slot.
            handleLocation(args[0] as android.location.Location)
        }
    }

    override fun deactivate() {
        L.d(TAG, "deactivate")
        NotificationCenter.get().removeObserver(this)
        onLocationChangedListener = null
    }

    private fun handleLocation(location: android.location.Location?) {
        // Null locations go nowhere. The map listener gets each location first and the subclass
        // hook second; after deactivate only the hook would still be called.
        location?.let {
            onLocationChangedListener?.onLocationChanged(it)
            onLocationChanged(it)
        }
    }

    open fun onLocationChanged(location: android.location.Location) {
        // Do nothing. Left for descendants.
    }

    companion object {
        private const val TAG = "MapsLocationSource"
    }
}
