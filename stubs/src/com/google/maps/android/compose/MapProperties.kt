// Stand-in for Maps Compose (maps-compose; it wraps the Google Maps SDK, which needs Google Play
// services): map properties. The stand-in map has no buildings, indoor maps or traffic, so those
// flags are only kept; my-location, the style's background colour and the camera-target bounds
// take effect.
package com.google.maps.android.compose

import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions

class MapProperties(
    val isBuildingEnabled: Boolean = false,
    val isIndoorEnabled: Boolean = false,
    val isMyLocationEnabled: Boolean = false,
    val isTrafficEnabled: Boolean = false,
    val latLngBoundsForCameraTarget: LatLngBounds? = null,
    val mapStyleOptions: MapStyleOptions? = null,
)
