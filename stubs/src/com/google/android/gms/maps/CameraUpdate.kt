// Stand-in for the Google Maps SDK for Android (play-services-maps; it needs Google Play services
// and can't draw under Robolectric): camera changes, worked out against the map's current camera
// and size when applied.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class CameraUpdate internal constructor(
    internal val resolve: (current: CameraPosition, viewport: MapViewport?) -> CameraPosition,
)

object CameraUpdateFactory {
    @JvmStatic
    fun newCameraPosition(cameraPosition: CameraPosition): CameraUpdate = CameraUpdate { _, _ -> cameraPosition }

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate =
        CameraUpdate { current, _ -> CameraPosition(latLng, zoom, current.tilt, current.bearing) }

    @JvmStatic
    fun zoomTo(zoom: Float): CameraUpdate =
        CameraUpdate { current, _ -> CameraPosition(current.target, zoom, current.tilt, current.bearing) }

    /** Throws IllegalStateException when applied before the map has a size, as the real map does. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int): CameraUpdate =
        CameraUpdate { _, viewport ->
            checkNotNull(viewport) {
                "Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. Most likely, layout has not yet occurred for the map view."
            }.fit(bounds, padding)
        }
}
