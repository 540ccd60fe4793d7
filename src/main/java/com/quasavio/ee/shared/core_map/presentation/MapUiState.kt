/*
 * Bundles what a map screen renders and reports back: optional user location, camera state wrapped
 * in Updatable, typed markers and overlay items, and callbacks for camera moves, idle, clicks and
 * my-location taps; the generic bounds let callers supply their own marker and overlay subclasses.
 */
package com.quasavio.ee.shared.core_map.presentation

import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.location.Location
import com.quasavio.ee.shared.core.presentation.Updatable
import com.quasavio.ee.shared.core_map.model.BaseMarker
import com.quasavio.ee.shared.core_map.model.BaseOverlayItem

data class MapUiState<MarkerType : BaseMarker, OverlayItemType : BaseOverlayItem>(
    // Location
    val location: Location?,
    // Camera
    val camera: Updatable<CameraState>,
    val onCameraLocationChanged: (LatLng) -> Unit,
    val onCameraZoomChanged: (Float) -> Unit,
    val onMapIdle: (center: LatLng, northeast: LatLng) -> Unit,
    val onMapClicked: (LatLng) -> Unit,
    val onMyLocationClicked: () -> Unit,
    // Markers
    val markers: List<MarkerType>,
    val overlayItems: List<OverlayItemType>,
)
