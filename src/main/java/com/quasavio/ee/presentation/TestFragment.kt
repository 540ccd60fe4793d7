/*
 * Hosts a TestView, a map with an overlay drawn on top, and forwards each fragment lifecycle
 * callback to its MapView. Once onMapReady delivers the map, it locks rotation and tilt and jumps
 * the camera to a point on the fixed route. After the map has loaded, it animates a small zoom.
 * Only when that zoom finishes does it draw the companion route and five address markers, then fit
 * the map bounds three seconds later. The overlay's refresh is tied to every camera move from map
 * load onward.
 */
package com.quasavio.ee.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.models.Address
import com.quasavio.ee.ui.util.OnMapAndViewReadyListener

class TestFragment : BaseFragment(), OnMapAndViewReadyListener.OnGlobalLayoutAndMapReadyListener {

    /**
     * Assigned in onCreateView; any callback that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var view: TestView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.view = TestView(inflater.context).apply {
            // MapView needs onCreate with the saved state before any of the lifecycle calls
            // forwarded below.
            mapView.onCreate(savedInstanceState)
        }

        // The instance is not kept; this fragment is passed as the listener whose onMapReady
        // receives the map.
        OnMapAndViewReadyListener(view.mapView, this)

        return view
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        // The non-null assertion throws if the map arrives null, and the smart cast lets later
        // lines use googleMap without it.
        view.mapOverlayView.setGoogleMap(googleMap!!, 17f)

        // Disabling both gestures keeps the camera north-up and flat for the whole session.
        googleMap.uiSettings.isRotateGesturesEnabled = false
        googleMap.uiSettings.isTiltGesturesEnabled = false

        // This is the 16th point of route, so the route starts on screen.
        val initialLocation = LatLng(12.95267, 77.64038)

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(initialLocation, 15f))

        // The camera listener is registered only after load, so the instant moveCamera above never
        // triggers a refresh.
        googleMap.setOnMapLoadedCallback {
            googleMap.setOnCameraMoveListener {
                view.mapOverlayView.refresh()
            }

            // Zooms from 15 to 15.5 over 1000 ms; onCancel does nothing, so an interrupted
            // animation leaves route and markers undrawn.
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(15.5f), 1000, object : GoogleMap.CancelableCallback {
                override fun onFinish() {
                    view.post {
                        view.mapOverlayView.drawRoute(route, true)
                        // The first address is route's first point; the list holds route points 4,
                        // 9, 17 and 24, the last.
                        view.mapOverlayView.drawAddressMarkers(
                            Address("Example Street 1", "", LatLng(12.94695, 77.64058), null),
                            listOf(
                                Address("", "", LatLng(12.94786, 77.64078), null),
                                Address("", "", LatLng(12.94946, 77.63936), null),
                                Address("", "", LatLng(12.95418, 77.64121), null),
                                Address("Example Street 2", "", LatLng(12.95818, 77.64135), null),
                            )
                        )
                    }

                    // Runs 3000 ms after onFinish, once the route and markers have been posted.
                    view.postDelayed(
                        {
                            view.mapOverlayView.fitMapBounds()
                        },
                        3000
                    )
                }

                override fun onCancel() = Unit
            })
        }
    }

    override fun onResume() {
        super.onResume()
        view.mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        view.mapView.onPause()
    }

    override fun onStart() {
        super.onStart()
        view.mapView.onStart()
    }

    override fun onStop() {
        super.onStop()
        view.mapView.onStop()
    }

    /**
     * The MapView is destroyed with the view because onCreateView builds a new TestView each time.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        view.mapView.onDestroy()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        fun create() = TestFragment()

        /**
         * 24 points in drawing order, from the first marker to the last.
         */
        val route = listOf(
            LatLng(12.94695, 77.64058),
            LatLng(12.94735, 77.64076),
            LatLng(12.94760, 77.64081),
            LatLng(12.94786, 77.64078),
            LatLng(12.94809, 77.64070),
            LatLng(12.94830, 77.64058),
            LatLng(12.94860, 77.64029),
            LatLng(12.94928, 77.63952),
            LatLng(12.94946, 77.63936),
            LatLng(12.94967, 77.63923),
            LatLng(12.94984, 77.63917),
            LatLng(12.95006, 77.63912),
            LatLng(12.95036, 77.63913),
            LatLng(12.95062, 77.63922),
            LatLng(12.95170, 77.63978),
            LatLng(12.95267, 77.64038),
            LatLng(12.95418, 77.64121),
            LatLng(12.95443, 77.64125),
            LatLng(12.95560, 77.64133),
            LatLng(12.95609, 77.64135),
            LatLng(12.95698, 77.64136),
            LatLng(12.95782, 77.64131),
            LatLng(12.95797, 77.64132),
            LatLng(12.95818, 77.64135),
        )
    }
}
