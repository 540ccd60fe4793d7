/*
 * Shows a map state on a Google Map, syncing the camera both ways, supplying the device location,
 * drawing markers and placing composable overlay items over the map. The camera starts from the
 * state's camera value. Later camera values from the state animate the map, while every camera
 * change, user-driven or animated, goes back to the state through its target and zoom callbacks.
 * Visible bounds are reported when the camera stops and a projection exists. Markers are drawn
 * inside the map; overlays sit in the Box above it and need the same projection.
 */
package com.quasavio.ee.map.google

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.MapProperties
import com.google.maps.android.compose.MapUiSettings
import com.quasavio.ee.core_ui.util.UpdatableEffect
import com.quasavio.ee.map.contract.ForusMap
import com.quasavio.ee.map.overlay.MapOverlay
import com.quasavio.ee.shared.core.util.getDrawableResId
import com.quasavio.ee.shared.core_map.model.BaseMarker
import com.quasavio.ee.shared.core_map.model.BaseOverlayItem
import com.quasavio.ee.shared.core_map.presentation.MapUiState

object ForusGoogleMapImpl : ForusMap {
    @Composable
    override operator fun <MarkerType : BaseMarker, OverlayItemType : BaseOverlayItem> invoke(
        state: MapUiState<MarkerType, OverlayItemType>,
        contentPadding: PaddingValues,
        overlayItemContent: @Composable ((OverlayItemType, Modifier) -> Unit),
    ) {
        // The saver keeps the user's camera across recreation, so the initializer reads
        // state.camera only when no saved position exists.
        val cameraPositionState = rememberSaveable(saver = CameraPositionState.Saver) {
            val cameraState = state.camera.value
            CameraPositionState(
                position = CameraPosition.fromLatLngZoom(
                    cameraState.location.toGmsLatLng(),
                    cameraState.zoom
                )
            )
        }

        // Each camera value delivered here is animated rather than jumped to, and the animation
        // updates cameraPositionState, which feeds the effects below.
        UpdatableEffect(state.camera) { cameraState ->
            cameraPositionState.animate(
                update = CameraUpdateFactory.newCameraPosition(
                    CameraPosition.fromLatLngZoom(
                        cameraState.location.toGmsLatLng(),
                        cameraState.zoom
                    )
                )
            )
        }

        // Reading position during composition relaunches the keyed effects on every change.
        // Separate keys mean a pan alone reports only the target and a pinch that keeps the target
        // reports only the zoom.
        val cameraPosition = cameraPositionState.position
        LaunchedEffect(cameraPosition.target) {
            state.onCameraLocationChanged(cameraPosition.target.toLatLng())
        }
        LaunchedEffect(cameraPosition.zoom) {
            state.onCameraZoomChanged(cameraPosition.zoom)
        }

        // Report the visible bounds once the camera has settled and a projection is available
        LaunchedEffect(cameraPositionState.isMoving, cameraPositionState.projection == null) {
            if (!cameraPositionState.isMoving) {
                cameraPositionState.projection?.let {
                    val googleProjection = GoogleMapProjection(it)
                    state.onMapIdle(googleProjection.northeast, googleProjection.southwest)
                }
            }
        }

        // The location is set when the source is created and again by the effect whenever
        // state.location changes, so the map has a location from the first frame.
        val mapLocationSource = remember { GoogleMapLocationSource().apply { setLocation(state.location) } }
        LaunchedEffect(state.location) {
            mapLocationSource.setLocation(state.location)
        }

        val mapUiSettings = remember {
            MapUiSettings(
                compassEnabled = false,
                indoorLevelPickerEnabled = false,
                mapToolbarEnabled = false,
                myLocationButtonEnabled = false,
                rotationGesturesEnabled = false,
                scrollGesturesEnabled = true,
                scrollGesturesEnabledDuringRotateOrZoom = true,
                tiltGesturesEnabled = false,
                zoomControlsEnabled = false,
                zoomGesturesEnabled = true,
            )
        }

        // isMyLocationEnabled draws the location dot from mapLocationSource, while the my-location
        // button stays hidden in mapUiSettings.
        val mapProperties = remember {
            MapProperties(
                isBuildingEnabled = false,
                isIndoorEnabled = false,
                isMyLocationEnabled = true,
                isTrafficEnabled = false,
                latLngBoundsForCameraTarget = null,
                mapStyleOptions = null,
            )
        }

        Box(
            contentAlignment = Alignment.TopStart,
        ) {
            GoogleMap(
                modifier = Modifier.fillMaxSize(),
                cameraPositionState = cameraPositionState,
                properties = mapProperties,
                uiSettings = mapUiSettings,
                locationSource = mapLocationSource,
                onMapClick = { state.onMapClicked(it.toLatLng()) },
                contentPadding = contentPadding,
            ) {
                Markers(state.markers)
            }

            // The overlay is composed after GoogleMap so it draws on top. Before the map has a
            // projection, for example while it is still loading, no overlay is shown.
            cameraPositionState.projection?.let { GoogleMapProjection(it) }?.let { projection ->
                MapOverlay(state.overlayItems, projection, overlayItemContent)
            }
        }
    }

    @Composable
    fun <MarkerType : BaseMarker> Markers(markers: List<MarkerType>) {
        for (marker in markers) {
            Marker(marker)
        }
    }

    @Composable
    private fun <MarkerType : BaseMarker> Marker(marker: MarkerType) {
        val context = LocalContext.current
        // The descriptor is rebuilt only when iconKey changes. A null key or a null resource id
        // leaves icon null, and the library then draws its default pin.
        val icon = remember(marker.iconKey) {
            marker.iconKey?.let { context.getDrawableResId(it) }?.let { BitmapDescriptorFactory.fromResource(it) }
        }

        // A new MarkerState on each recomposition makes the pin follow marker.latLng. Returning
        // true from onClick consumes the click, so the map's default click handling does not run.
        Marker(
            state = MarkerState(marker.latLng.toGmsLatLng()),
            anchor = Offset(marker.anchor.x, marker.anchor.y),
            icon = icon,
            onClick = { marker.onClicked(); true },
        )
    }
}
