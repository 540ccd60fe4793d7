// Stand-in for Maps Compose (maps-compose; it wraps the Google Maps SDK, which needs Google Play
// services): UI switches. Scroll and zoom gestures take effect (and whether a pinch may also pan);
// the stand-in map never rotates or tilts and has no compass, toolbar, level picker, my-location
// button or zoom controls, so the other switches are only kept.
package com.google.maps.android.compose

class MapUiSettings(
    val compassEnabled: Boolean = true,
    val indoorLevelPickerEnabled: Boolean = true,
    val mapToolbarEnabled: Boolean = true,
    val myLocationButtonEnabled: Boolean = true,
    val rotationGesturesEnabled: Boolean = true,
    val scrollGesturesEnabled: Boolean = true,
    val scrollGesturesEnabledDuringRotateOrZoom: Boolean = true,
    val tiltGesturesEnabled: Boolean = true,
    val zoomControlsEnabled: Boolean = true,
    val zoomGesturesEnabled: Boolean = true,
)
