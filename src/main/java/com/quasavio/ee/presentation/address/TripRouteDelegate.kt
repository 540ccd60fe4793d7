/*
 * Declares what a host supplies: queries about delivery mode, titles, keyboard state and known
 * locations, map centring, and callbacks for step changes, cancelling and confirmed waypoints.
 */
package com.quasavio.ee.presentation.address

import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.feature.location.domain.model.Waypoint

interface TripRouteDelegate {

    fun isDelivery(): Boolean

    fun customTitle(): UiText?

    fun isMultiStepRouteAllowed(): Boolean

    fun isKeyboardShown(): Boolean

    fun myLocation(): LatLng?

    fun lastUsedLocation(): LatLng?

    fun centerMapOnLocation(lat: Double, lng: Double, biggerZoom: Boolean = false)

    /**
     * If a caller omits onHide, it defaults to doing nothing. Overriders inherit this default and
     * cannot declare their own.
     */
    fun hideKeyboard(view: View?, onHide: () -> Unit = {})

    fun onStepChanged()

    fun onRouteEditCanceled()

    fun onRouteConfirmed(waypoints: List<Waypoint>)
}
