/*
 * Keeps one observable map state that the view renders and reports back into. The state starts
 * from the location service's last known location and a fixed zoom, and it carries callbacks bound
 * to this view model's methods. The view calls those callbacks to report camera moves, clicks and
 * idle viewports. A coroutine started at construction copies every location update into the state.
 * Subclasses supply markers, overlays and the idle and click handlers.
 */
package com.quasavio.ee.shared.core_map.presentation

import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.location.Location
import com.quasavio.ee.shared.core.location.LocationService
import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.presentation.Updatable
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.core_map.model.BaseMarker
import com.quasavio.ee.shared.core_map.model.BaseOverlayItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Base ViewModel managing Map state. All camera state is managed within this ViewModel.
 * Supports markers and overlay items.
 */
open class MapViewModel<MarkerType : BaseMarker, OverlayItemType : BaseOverlayItem>(
    private val locationService: LocationService
) : BaseViewModel() {

    /**
     * Seeded once: with no known location, the camera starts at TALLINN_POSITION with zoom 14. The
     * callbacks are bound to this instance, so subclass overrides are what the view invokes.
     */
    protected val mMapStateFlow =
        MutableStateFlow(
            MapUiState<MarkerType, OverlayItemType>(
                location = locationService.lastLocation.value,
                camera = Updatable(
                    CameraState(
                        location = locationService.lastLocation.value?.latLng ?: TALLINN_POSITION,
                        zoom = INITIAL_MAP_ZOOM,
                    )
                ),
                onCameraLocationChanged = ::onCameraLocationChanged,
                onCameraZoomChanged = ::onCameraZoomChanged,
                onMapIdle = ::onMapIdle,
                onMapClicked = ::onMapClicked,
                onMyLocationClicked = ::onMyLocationClicked,
                markers = emptyList(),
                overlayItems = emptyList()
            )
        )

    /**
     * Read-only view of the state for observers; every write goes through mMapStateFlow.
     */
    val mapStateFlow = mMapStateFlow.cStateFlow()

    init {
        // Runs after mMapStateFlow is set, because initializers and init blocks execute in
        // declaration order.
        observeLocationChanges()
    }

    private fun observeLocationChanges() {
        scope.launch {
            // Each emission, null included, replaces only the location field and leaves the camera
            // where it is.
            locationService.lastLocation.onEach { location ->
                mMapStateFlow.update { it.copy(location = location) }
            }.collect()
        }
    }

    /**
     * Stores the new camera center position.
     * @param location New camera center position
     */
    open fun onCameraLocationChanged(location: LatLng) {
        // update reapplies the lambda to the latest state if it races, so a concurrent zoom change
        // is kept.
        mMapStateFlow.update { state ->
            state.copy(
                camera = state.camera.update(false, state.camera.value.copy(location = location))
            )
        }
    }

    open fun onCameraZoomChanged(zoom: Float) {
        mMapStateFlow.update { state ->
            state.copy(
                camera = state.camera.update(false, state.camera.value.copy(zoom = zoom))
            )
        }
    }

    /**
     * Empty hook for subclasses.
     */
    open fun onMapIdle(viewportNortheast: LatLng, viewportSouthwest: LatLng) {}

    open fun onMapClicked(latLng: LatLng) {}

    internal fun onMyLocationClicked() {
        // Does nothing while no location is known.
        val location = locationService.lastLocation.value?.latLng ?: return
        // Also resets the zoom to 14 and passes true, unlike the view-reported changes above.
        mMapStateFlow.update { state ->
            state.copy(
                camera = state.camera.update(true, CameraState(location = location, zoom = INITIAL_MAP_ZOOM))
            )
        }
    }

    companion object {
        private val TALLINN_POSITION = LatLng(lat = 59.4370, lng = 24.7536)

        private const val INITIAL_MAP_ZOOM = 14f
    }

}
