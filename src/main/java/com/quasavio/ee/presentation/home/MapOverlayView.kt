/*
 * A FrameLayout laid over a GoogleMap that holds service cluster pins and pickup, waypoint and
 * drop address markers as child views, and paints an animated route on its own canvas.
 * setGoogleMap must be called before any draw, fit or refresh method, because they all read the
 * lateinit map's projection or camera. refresh() re-projects every marker and the route from the
 * map's current projection, so they only follow the camera when it is called. drawRoute defers
 * building the route until onMapIdle() unless the map is already idle. fitMapBounds frames the
 * camera around whatever markers and route are currently held, and clear() removes all of them.
 */
package com.quasavio.ee.presentation.home

import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.R
import com.quasavio.ee.models.Address
import com.quasavio.ee.presentation.common.map.AddressMarker
import com.quasavio.ee.presentation.common.map.Route
import com.quasavio.ee.presentation.common.map.ServicePinMarker
import com.quasavio.ee.presentation.common.map.WayPointMarker
import com.quasavio.ee.presentation.common.mapmarker.AddressMarkerView
import com.quasavio.ee.presentation.common.mapmarker.Pointer
import com.quasavio.ee.shared.home.presentation.ServiceClusterUiState
import com.quasavio.ee.util.Device
import com.quasavio.ee.util.LatLngBoundsBuilder

class MapOverlayView(
    context: Context,
) : FrameLayout(context) {
    /**
     * Pending route-building closure set by drawRoute. It nulls itself when it runs and is also
     * nulled by clear(), so each request runs at most once.
     */
    private var onMapIdleCallback: (() -> Unit)? = null
    private val servicePinMarkers = mutableListOf<ServicePinMarker>()
    private val wayPointMarkers = mutableListOf<WayPointMarker>()
    private lateinit var googleMap: GoogleMap
    /**
     * Zoom used when fitMapBounds has only one point to show; setGoogleMap overwrites it.
     */
    private var zoom = 17.4f
    private var pickMarker: AddressMarker? = null
    private var dropMarker: AddressMarker? = null
    private var route: Route? = null

    /**
     * Click listener for drop and pickup marker.
     */
    var onDropMarkerClickListener: View.OnClickListener? = null
    var onPickMarkerClickListener: View.OnClickListener? = null

    init {
        // By default, ViewGroup's onDraw isn't invoked.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        setWillNotDraw(false)
    }

    fun setGoogleMap(
        googleMap: GoogleMap,
        zoom: Float,
    ) {
        this.googleMap = googleMap
        this.zoom = zoom
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The route is painted in this view's own onDraw, which runs before the children are
        // dispatched, so the marker views appear on top of it.
        route?.draw(canvas)
    }

    /**
     * Replaces every service pin. Old pins are detached first, so an empty list just clears them.
     * New pins are attached and then positioned in one pass.
     */
    fun drawServiceClusterMarkers(clusters: List<ServiceClusterUiState>) {
        clearServicePinMarkers()
        if (clusters.isEmpty()) return
        clusters.forEach { clusterState ->
            val marker =
                ServicePinMarker(
                    ImageView(context),
                    clusterState,
                    Device.dp(62f),
                    Device.dp(66f),
                    Device.dp(4f),
                )
            servicePinMarkers += marker
            marker.attach(this)
        }
        refreshServicePinMarkers()
    }

    fun drawRoute(
        points: List<LatLng>,
        isMapIdle: Boolean,
    ) {
        // Projection and camera position are read when the closure runs, not when drawRoute is
        // called, so the route matches the settled camera. Any earlier route's animation is
        // stopped before its reference is replaced.
        val callback: () -> Unit = {
            onMapIdleCallback = null
            route?.stopAnimating()
            route =
                Route(
                    this,
                    googleMap.projection,
                    googleMap.cameraPosition,
                    points,
                )
            route?.startAnimating()
        }

        // A newer call replaces a still-pending closure, so only the latest points are drawn.
        onMapIdleCallback = callback

        if (isMapIdle) {
            callback.invoke()
        }
    }

    fun drawAddressMarkers(
        pick: Address,
        drops: List<Address>,
    ) {
        clearPickMarker()
        clearWaypointMarkers()
        clearDropMarker()
        // The last drop is the destination and earlier drops become waypoints. For three drops,
        // drops[0] and drops[1] get waypoint markers and drops[2] the drop marker. For no drops,
        // repeat(-1) runs zero times and only the pickup is shown.
        val drop = drops.lastOrNull()
        val pointers =
            if (drop != null) {
                Pointer.makePair(pick.latLng, drop.latLng)
            } else {
                // With no destination, a fixed Pointer(0, 2) is used for the pickup, and the
                // second pointer goes unused.
                Pointer(0, 2) to Pointer.makeDefault()
            }
        repeat(drops.count() - 1) { i ->
            WayPointMarker(
                ImageView(context).also {
                    it.setImageResource(R.drawable.ellipse_48)
                },
                drops[i].latLng,
            ).apply {
                wayPointMarkers.add(this)
                attach(this@MapOverlayView)
            }
        }
        val pickView = AddressMarkerView.forPickup(context, pointers.first, false)
        pickView.title.text = pick.street
        pickView.setOnClickListener(onPickMarkerClickListener)
        val newPickMarker = AddressMarker(pickView, pick.latLng)
        pickMarker = newPickMarker
        newPickMarker.attach(this)
        if (drop != null) {
            val dropView = AddressMarkerView.forDestination(context, pointers.second)
            dropView.title.text = drop.street
            dropView.setOnClickListener(onDropMarkerClickListener)
            val newDropMarker = AddressMarker(dropView, drop.latLng)
            dropMarker = newDropMarker
            newDropMarker.attach(this)
        }
        // Positions are set only after every marker is attached.
        pickMarker?.refresh(googleMap.projection)
        wayPointMarkers.forEach {
            it.refresh(googleMap.projection)
        }
        dropMarker?.refresh(googleMap.projection)
    }

    fun fitMapBounds(
        points: List<LatLng>? = null,
        duration: Int? = null,
        callback: GoogleMap.CancelableCallback? = null,
    ) {
        // Only when the pickup lies north of the drop does the offset grow with their latitude
        // gap. For a gap of 0.01 it becomes 500 + 20 000 × 0.01 = 700, and this offset is passed
        // for both address markers.
        val defaultPadding = 500.0
        var offset = defaultPadding
        val pick = pickMarker
        val drop = dropMarker
        if (pick != null && drop != null) {
            if (pick.latLng().latitude > drop.latLng().latitude) {
                offset += 20_000 * (pick.latLng().latitude - drop.latLng().latitude)
            }
        }
        val builder =
            LatLngBoundsBuilder.new_().apply {
                pickMarker?.latLng()?.let { withPositionAndLatitudeOffset(it, offset) }
                dropMarker?.latLng()?.let { withPositionAndLatitudeOffset(it, offset) }
                wayPointMarkers.map { it.latLng() }.takeIf { it.isNotEmpty() }?.let { withPoints(it) }
                route?.latLngs()?.let { withPoints(it) }
                points?.let { withPoints(it) }
            }

        // A lone point is centred at the stored zoom rather than fitted as bounds.
        if (builder.hasSinglePoint()) {
            val zoomUpdate =
                CameraUpdateFactory.newLatLngZoom(
                    builder.firstPoint(),
                    zoom,
                )
            animateCamera(zoomUpdate, duration, callback)
        } else {
            // If the builder yields no bounds, the camera is left unchanged and the callback is
            // never invoked.
            val bounds = builder.build() ?: return

            val boundsUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 0)
            animateCamera(boundsUpdate, duration, callback)
        }
    }

    /**
     * Re-projects the pins, the route, then the address markers against the current camera.
     */
    fun refresh() {
        refreshServicePinMarkers()
        route?.refresh(googleMap.projection, googleMap.cameraPosition)
        pickMarker?.refresh(googleMap.projection)
        wayPointMarkers.forEach {
            it.refresh(googleMap.projection)
        }
        dropMarker?.refresh(googleMap.projection)
    }

    fun isDropMarkerShown() = this.dropMarker != null

    fun isRouteShown() = this.route != null

    /**
     * Does nothing unless a drawRoute request is waiting.
     */
    fun onMapIdle() {
        onMapIdleCallback?.invoke()
    }

    private fun clearServicePinMarkers() {
        servicePinMarkers.forEach { marker -> marker.detach() }
        servicePinMarkers.clear()
    }

    private fun refreshServicePinMarkers() {
        servicePinMarkers.forEach { marker -> marker.refresh(googleMap.projection) }
    }

    private fun clearPickMarker() {
        pickMarker?.detach()
        pickMarker = null
    }

    private fun clearWaypointMarkers() {
        wayPointMarkers.forEach { marker -> marker.detach() }
        wayPointMarkers.clear()
    }

    private fun clearDropMarker() {
        dropMarker?.detach()
        dropMarker = null
    }

    /**
     * The animation is stopped before the route reference is dropped. invalidate() makes onDraw
     * repaint without the route.
     */
    fun clear() {
        route?.stopAnimating()
        clearServicePinMarkers()
        clearPickMarker()
        clearWaypointMarkers()
        clearDropMarker()
        route = null
        onMapIdleCallback = null
        invalidate()
    }

    private fun animateCamera(
        cameraUpdate: CameraUpdate,
        duration: Int? = null,
        callback: GoogleMap.CancelableCallback? = null,
    ) {
        // Forwards cancel and finish to the caller's callback when there is one, so the map always
        // gets a non-null listener.
        val internalCallback: GoogleMap.CancelableCallback =
            object : GoogleMap.CancelableCallback {
                override fun onCancel() {
                    callback?.onCancel()
                }

                override fun onFinish() {
                    callback?.onFinish()
                }
            }

        // Without a duration, the map's own default animation length applies.
        if (duration != null) {
            googleMap.animateCamera(cameraUpdate, duration, internalCallback)
        } else {
            googleMap.animateCamera(cameraUpdate, internalCallback)
        }
    }
}
