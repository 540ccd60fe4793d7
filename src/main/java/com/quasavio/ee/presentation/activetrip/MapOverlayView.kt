/*
 * Draws trip markers (car, pickup, drop-off and waypoints) as views attached to this layout on top
 * of a GoogleMap, and moves the map camera to frame them. setGoogleMap must run before any draw,
 * fit or refresh call, because googleMap is lateinit and those calls read its projection or
 * camera. Each marker attaches itself to this layout, and its refresh call places it on screen
 * from the map projection. refresh() repeats that placement for every marker. The car's position,
 * when known, decides which pointer the pickup and drop-off labels use, through Pointer.makePair.
 */
package com.quasavio.ee.presentation.activetrip

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.distance
import com.quasavio.ee.getAnimatedLinearValue
import com.quasavio.ee.presentation.common.map.AddressMarker
import com.quasavio.ee.presentation.common.map.CarMarker3D
import com.quasavio.ee.presentation.common.map.LatLngInterpolator
import com.quasavio.ee.presentation.common.map.WayPointMarker
import com.quasavio.ee.presentation.common.mapmarker.AddressMarkerView
import com.quasavio.ee.presentation.common.mapmarker.CarMarkerView
import com.quasavio.ee.presentation.common.mapmarker.PickupEtaCell
import com.quasavio.ee.presentation.common.mapmarker.Pointer
import com.quasavio.ee.util.Device
import com.quasavio.ee.util.LatLngBoundsBuilder
import kotlin.math.roundToInt

class MapOverlayView(context: Context) : FrameLayout(context) {

    /**
     * Kept in the same order as the last list given to drawWaypoints, so marker i shows points[i].
     */
    private var wayPointMarkers: MutableList<WayPointMarker> = mutableListOf()
    private var carMarker: CarMarker3D? = null
    private var pickMarker: AddressMarker? = null
    private var dropMarker: AddressMarker? = null
    /**
     * Zoom used by fitMapBounds when only one point is known; setGoogleMap replaces it.
     */
    private var zoom: Float = 17.4f
    private lateinit var googleMap: GoogleMap
    var onDropMarkerClickListener: View.OnClickListener? = null

    fun setGoogleMap(googleMap: GoogleMap, zoom: Float) {
        this.googleMap = googleMap
        this.zoom = zoom
    }

    /**
     * The first call builds the car marker at the camera's current zoom and attaches it. Later
     * calls reuse that view and move it with advance, animated or not as the flag says.
     */
    fun drawCarMarker(position: LatLng, animateMovement: Boolean) {
        if (carMarker == null) {
            carMarker = CarMarker3D(
                CarMarkerView(context), googleMap.projection, googleMap.cameraPosition.zoom, position
            ).apply { attach(this@MapOverlayView) }
        } else {
            carMarker?.advance(position, animateMovement)
        }
    }

    fun isPickupMarkerVisible() = pickMarker != null

    fun isDestinationMarkerVisible() = dropMarker != null

    fun drawPickMarker(
        address: String,
        latLng: LatLng,
        driverEta: String,
        isWaiting: Boolean,
        isDriverFinishingOtherTasks: Boolean
    ) {
        removePickMarker()
        // With no car marker, the pickup is paired with itself.
        val sLatLng = carMarker?.latLng() ?: latLng
        // The pickup takes pair.first from (pickup, car), while drawDropMarker takes pair.second
        // from (car, drop). Each label therefore gets the pointer for its own end of the
        // car-address pair.
        val pair = Pointer.makePair(latLng, sLatLng)
        val addressMarkerView = when {
            // Waiting wins over finishing other tasks. Both of those cases show a fixed message,
            // so the address text appears only in the else branch.
            isWaiting -> {
                AddressMarkerView.forDestination(context, pair.first).apply {
                    title.setText(R.string.alert_taxi_is_waiting_message)
                }
            }
            isDriverFinishingOtherTasks -> {
                AddressMarkerView.forPickup(context, pair.first).apply {
                    title.setText(R.string.alert_taxi_is_on_another_task_message)
                }
            }
            else -> AddressMarkerView.forPickup(context, pair.first).apply {
                title.setText(address)
            }
        }

        // The ETA is written only when the cell is a PickupEtaCell; otherwise it is skipped
        // without error.
        val pickCell = addressMarkerView.etaCell as? PickupEtaCell
        pickCell?.value?.setText(driverEta)
        pickMarker = AddressMarker(addressMarkerView, latLng)
        pickMarker!!.attach(this)
        // Placing the view now means it does not wait for the next refresh() to appear in the
        // right spot.
        pickMarker!!.refresh(googleMap.projection)
    }

    fun updatePickupEta(eta: String) {
        pickMarker?.updateEta(eta)
    }

    /**
     * Matches markers to points by index: extra markers are cut from the end, existing ones are
     * moved and missing ones are added. For example, 3 markers and 2 points: the third is detached
     * and the first two are moved.
     */
    fun drawWaypoints(points: List<LatLng>) {
        if (points.isEmpty()) {
            removeWaypoints()
            return
        } else {
            while (wayPointMarkers.size > points.size) {
                val index = wayPointMarkers.size - 1
                wayPointMarkers[index].detach()
                wayPointMarkers.removeAt(index)
            }
            points.indices.forEach { i ->
                if (wayPointMarkers.size > i) {
                    val marker = wayPointMarkers[i].apply { updatePosition(points[i]) }
                    marker.refresh(googleMap.projection)
                } else {
                    // This local shadows the dropMarker field and holds a waypoint marker.
                    val dropMarker = WayPointMarker(
                        ImageView(context).apply { setImageResource(R.drawable.waypoint_icon) },
                        points[i]
                    )
                    wayPointMarkers.add(dropMarker)
                    dropMarker.attach(this@MapOverlayView)
                    dropMarker.refresh(googleMap.projection)
                }
            }
        }
    }

    fun drawDropMarker(address: String, latLng: LatLng) {
        // LatLng equality is exact. At the same position only the title changes, and the view and
        // its click listener are kept.
        if (dropMarker != null && dropMarker?.latLng() == latLng) {
            dropMarker?.apply { updateTitle(address) }
            return
        }
        removeDropMarker()
        val sLatLng = carMarker?.latLng() ?: latLng
        val pair = Pointer.makePair(sLatLng, latLng)
        val addressMarkerView = AddressMarkerView.forDestination(context, pair.second).apply {
            title.setText(address)
            // The listener is read once, here. Setting onDropMarkerClickListener later affects
            // only drop markers drawn after that.
            setOnClickListener(onDropMarkerClickListener)
        }
        dropMarker = AddressMarker(addressMarkerView, latLng)
        dropMarker!!.attach(this)
        dropMarker!!.refresh(googleMap.projection)
    }

    fun fitMapBounds(route: List<LatLng>?) {
        val car = carMarker?.latLng()
        val pick = pickMarker?.latLng()
        // Car close to the pickup: center between both with a distance-based zoom
        if (car != null && pick != null) {
            // Rounded and capped at 351, so any distance of 350 or more fails the next check and
            // falls through to the bounds path.
            val distance = car.distance(pick).roundToInt().coerceIn(0, 351)
            if (distance < 350) {
                val zoom = getAnimatedLinearValue(distance.toFloat(), 350f, 0f, 15f, 18f)
                // Interpolating at 0.5f centers the camera halfway between the car and the pickup.
                val bowAt = LatLngInterpolator.Linear().interpolate(0.5f, car, pick)
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(bowAt, zoom))
                return
            }
        }

        // Each marker position is added with 200.0 as the padding argument, and route points are
        // added as they are. A null route adds nothing.
        val boundsBuilder = LatLngBoundsBuilder.new_().apply {
            pickMarker?.latLng()?.let { withPosition(it, 200.0) }
            carMarker?.latLng()?.let { withPosition(it, 200.0) }
            dropMarker?.latLng()?.let { withPosition(it, 200.0) }
            route?.let {
                withPoints(it)
            }
        }
        // A single point has no span to fit, so the camera centers on it at the stored zoom.
        if (boundsBuilder.hasSinglePoint()) {
            googleMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    boundsBuilder.firstPoint(),
                    zoom
                )
            )
        } else boundsBuilder.build()?.let {
            // Runs only when build() returns non-null; otherwise the camera stays put. The bounds
            // keep 30dp from the view edges.
            googleMap.animateCamera(
                CameraUpdateFactory.newLatLngBounds(
                    it,
                    Device.dp(30f)
                )
            )
        }
    }

    /**
     * The car also gets the current camera zoom, which the other markers are not given.
     */
    fun refresh() {
        carMarker?.refresh(googleMap.projection, googleMap.cameraPosition.zoom)
        pickMarker?.refresh(googleMap.projection)
        wayPointMarkers.forEach { marker ->
            marker.refresh(googleMap.projection)
        }
        dropMarker?.refresh(googleMap.projection)
    }

    fun removeCarMarker() {
        carMarker?.detach()
        carMarker = null
    }

    /**
     * Detaching first takes the view off the layout. Does nothing if there is no pickup marker.
     */
    fun removePickMarker() {
        pickMarker?.detach()
        pickMarker = null
    }

    fun removeWaypoints() {
        wayPointMarkers.forEach { it.detach() }
        wayPointMarkers.clear()
    }

    fun removeDropMarker() {
        dropMarker?.detach()
        dropMarker = null
    }

    /**
     * invalidate redraws the layout after all markers are detached.
     */
    fun clear() {
        removeCarMarker()
        removePickMarker()
        removeWaypoints()
        removeDropMarker()
        invalidate()
    }
}
