package com.quasavio.ee.trip.ui.route

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.quasavio.ee.map.contract.ForusMap
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core_map.model.BaseMarker
import com.quasavio.ee.shared.core_map.model.BaseOverlayItem
import com.quasavio.ee.shared.core_map.presentation.MapUiState
import com.quasavio.ee.shared.feature.location.presentation.trip_route.TripRouteUiState
import com.quasavio.ee.shared.feature.location.presentation.trip_route.WaypointsUiState

/**
 * The route screen: the waypoints and suggestions list, or, after "choose on map", the map with
 * its pin. Back from the map returns to the list; back from the list is the caller's onNavigateUp.
 * The pin stays lifted while the picked point is being geocoded.
 */
@Composable
fun RouteScreen(
    map: ForusMap,
    routeUiStateFlow: CommonStateFlow<TripRouteUiState>,
    selectedWaypointsFlow: CommonStateFlow<WaypointsUiState>,
    uiState: TripRouteUiState,
    mapState: MapUiState<BaseMarker, BaseOverlayItem>,
    onNavigateUp: () -> Unit,
) {
    var chooseOnMap by rememberSaveable { mutableStateOf(false) }

    if (chooseOnMap) {
        BackHandler { chooseOnMap = false }
        MapView(
            mapComposer = map,
            mapState = mapState,
            pinLifted = uiState.geocodeLoading,
        )
    } else {
        ListView(
            stateFlow = routeUiStateFlow,
            waypointsFlow = selectedWaypointsFlow,
            onNavigateUp = onNavigateUp,
            onChooseOnMapClicked = { chooseOnMap = true },
        )
    }
}
