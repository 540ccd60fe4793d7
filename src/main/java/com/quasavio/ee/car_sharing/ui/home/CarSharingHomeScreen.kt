/*
 * Builds the car-sharing home screen in Compose. The route collects four state flows from the view
 * model and hands their current values to a stateless screen. That screen stacks dialogs and
 * pickers, a dismissable bottom sheet, the map, a my-location button and a header/list column.
 * One-shot navigation events from the home and bookings-widget states become callbacks or browser
 * openings. OS back presses go to the sheet-dismiss callback of the latest home state, and a
 * preview renders the screen with a stub map and fixed states.
 */
package com.quasavio.ee.car_sharing.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.quasavio.ee.car_sharing.ui.EventEffect
import com.quasavio.ee.car_sharing.ui.components.AlertDialog
import com.quasavio.ee.car_sharing.ui.components.BackButton
import com.quasavio.ee.car_sharing.ui.components.CarSharingDatePicker
import com.quasavio.ee.car_sharing.ui.components.CarSharingTimePicker
import com.quasavio.ee.core_ui.components.button.MyLocationButton
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.util.openUrlInCustomBrowser
import com.quasavio.ee.map.contract.ForusMap
import com.quasavio.ee.shared.car_sharing.domain.model.BookingStatus
import com.quasavio.ee.shared.car_sharing.presentation.home.CarMarkerItem
import com.quasavio.ee.shared.car_sharing.presentation.home.CarSharingBookingGroupState
import com.quasavio.ee.shared.car_sharing.presentation.home.CarSharingBookingsWidgetNavigationDestination
import com.quasavio.ee.shared.car_sharing.presentation.home.CarSharingBookingsWidgetUiState
import com.quasavio.ee.shared.car_sharing.presentation.home.CarSharingHomeBottomSheetState
import com.quasavio.ee.shared.car_sharing.presentation.home.CarSharingHomeNavigationDestination
import com.quasavio.ee.shared.car_sharing.presentation.home.CarSharingHomeUiState
import com.quasavio.ee.shared.car_sharing.presentation.home.CarSharingHomeViewModel
import com.quasavio.ee.shared.car_sharing.presentation.model.DisplayMode
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.location.Location
import com.quasavio.ee.shared.core.presentation.Updatable
import com.quasavio.ee.shared.core_map.model.BaseMarker
import com.quasavio.ee.shared.core_map.model.BaseOverlayItem
import com.quasavio.ee.shared.core_map.presentation.CameraState
import com.quasavio.ee.shared.core_map.presentation.MapUiState
import com.quasavio.ee.shared.us_token.presentation.widget.UsTokenState
import com.quasavio.ee.shared.us_token.presentation.widget.UsTokenWidgetUiState
import com.quasavio.ee.us_token.ui.widget.UsTokenWidget
import kotlinx.coroutines.flow.Flow
import org.koin.compose.koinInject

/**
 * Entry point that ties the view model to the screen. It collects the view model's flows and
 * forwards navigation callbacks unchanged.
 */
@Composable
fun CarSharingHomeScreenRoute(
    viewModel: CarSharingHomeViewModel,

    map: ForusMap = koinInject(),

    onOsBackPressFlow: Flow<Unit>,
    onNavigateToUsToken: () -> Unit,
    onNavigateToSignUp: () -> Unit,
    onNavigateToSync: () -> Unit,
    onNavigateBack: () -> Unit,
) {
    // Each collectAsState returns a State holder. Reading .value during composition makes this
    // route recompose whenever that flow emits.
    val state = viewModel.stateFlow.collectAsState()
    val mapState = viewModel.mapStateFlow.collectAsState()
    val usTokenWidgetState = viewModel.usTokenWidgetStateFlow.collectAsState()
    val bookingsWidgetState = viewModel.bookingsWidgetStateFlow.collectAsState()

    // Keyed on Unit, so the collector starts once and lives as long as this composable. It reads
    // state.value on every emission, so the callback it calls comes from the newest state rather
    // than the one present at launch. When onBottomSheetDismissed is null, a back press does
    // nothing here.
    LaunchedEffect(Unit) {
        onOsBackPressFlow.collect { state.value.onBottomSheetDismissed?.invoke() }
    }

    // Only plain snapshot values are passed down, so the screen below can be previewed without a
    // view model.
    CarSharingHomeScreen(
        state = state.value,
        mapState = mapState.value,
        usTokenWidgetState = usTokenWidgetState.value,
        bookingsWidgetState = bookingsWidgetState.value,

        map = map,

        onNavigateToUsToken = onNavigateToUsToken,
        onNavigateToSignUp = onNavigateToSignUp,
        onNavigateToSync = onNavigateToSync,
        onNavigateBack = onNavigateBack,
    )
}

/**
 * Stateless layout. Every visible piece and every callback comes from the four state objects and
 * the navigation lambdas.
 */
@Composable
private fun CarSharingHomeScreen(
    state: CarSharingHomeUiState,
    mapState: MapUiState<CarMarkerItem, BaseOverlayItem>,
    usTokenWidgetState: UsTokenWidgetUiState,
    bookingsWidgetState: CarSharingBookingsWidgetUiState,

    map: ForusMap,

    onNavigateToUsToken: () -> Unit,
    onNavigateToSignUp: () -> Unit,
    onNavigateToSync: () -> Unit,
    onNavigateBack: () -> Unit,
) {
    // Captured during composition because the event handlers below need a Context to open URLs.
    val context = LocalContext.current

    // Maps each home navigation destination either to the matching navigation lambda or to opening
    // its URL in a custom browser.
    EventEffect(state.navigationEvent) {
        when (it) {
            is CarSharingHomeNavigationDestination.ExternalBrowser -> context.openUrlInCustomBrowser(it.url)
            is CarSharingHomeNavigationDestination.Back -> onNavigateBack()
            is CarSharingHomeNavigationDestination.SignUp -> onNavigateToSignUp()
            is CarSharingHomeNavigationDestination.Sync -> onNavigateToSync()
        }
    }

    // The bookings widget has only the external-browser destination here, so its events only open
    // URLs.
    EventEffect(bookingsWidgetState.navigationEvent) {
        when (it) {
            is CarSharingBookingsWidgetNavigationDestination.ExternalBrowser -> context.openUrlInCustomBrowser(it.url)
        }
    }

    // Each overlay is drawn only while its state is non-null. If several states are non-null at
    // once, they are all composed.
    state.alertState?.let { AlertDialog(it) }
    state.datePickerState?.let { CarSharingDatePicker(it) }
    state.timePickerState?.let { CarSharingTimePicker(it) }

    // The sheet id lambda and the height lambda are evaluated against whichever sheet state is
    // current.
    DismissableBottomSheetScaffold(
        sheetState = state.bottomSheetState,
        onSheetDismissed = state.onBottomSheetDismissed,
        { it.sheetId },
        getSheetHeight = {
            when {
                // In list mode the sheet gets a fixed 1.dp height so the list can take the space.
                // Otherwise the height comes from the sheet type, for example 370.dp for car
                // details.
                state.displayMode == DisplayMode.List -> 1.dp
                else -> it.getSheetHeight()
            }
        },
        carSharingHomeSheetContent,
    ) { innerPadding ->
        Box {
            // Drawn first in the Box, so the button and header column added later appear above the
            // map. The inner padding keeps map content clear of the sheet, and the empty overlay
            // lambda means overlay items render nothing.
            map.invoke(
                uiState = mapState,
                contentPadding = innerPadding,
                overlayItemContent = { _, _ -> }
            )

            // The button is hidden until the map state has a known location.
            if (mapState.location != null) {
                // Lifts the button above the sheet. If the scaffold reports 168.dp of bottom
                // padding, the button sits 176.dp from the bottom edge.
                val buttonPadding = 8.dp + innerPadding.calculateBottomPadding()

                MyLocationButton(
                    modifier = Modifier
                        .align(alignment = Alignment.BottomEnd)
                        .padding(
                            end = 16.dp,
                            bottom = buttonPadding,
                        ),
                    onClicked = { mapState.onMyLocationClicked() }
                )
            }

            // Keeps taps on the header and list from reaching the map below
            Column(
                modifier = Modifier
                    .padding(innerPadding)
                    .pointerInput(key1 = Unit) { detectTapGestures { } },
            ) {
                // A shadow is added only in map mode, where the header sits directly over the map.
                // In list mode it joins the white list below without one.
                HeaderBlock(
                    modifier = when {
                        state.displayMode == DisplayMode.Map -> Modifier.shadow(elevation = 2.dp)
                        else -> Modifier
                    },
                    state = state,

                    bookingsWidgetState = bookingsWidgetState,
                    usTokenWidgetState = usTokenWidgetState,
                    onNavigateBack = onNavigateBack,
                    onNavigateToUsToken = onNavigateToUsToken
                )

                // The list exists only in list mode. weight(1f) makes it fill the column height
                // left under the header.
                if (state.displayMode == DisplayMode.List) {
                    CarsListView(
                        modifier = Modifier
                            .background(Color.White)
                            .weight(1f),
                        cars = state.cars,
                        isLoading = state.isLoading,
                        onDisplayMapClicked = state.onDisplayMapClicked,
                    )
                }
            }
        }
    }
}

/**
 * Top bar showing a back button, a display-mode toggle, booking badges and, optionally, the token
 * widget.
 */
@Composable
private fun HeaderBlock(
    modifier: Modifier,
    state: CarSharingHomeUiState,
    bookingsWidgetState: CarSharingBookingsWidgetUiState,
    usTokenWidgetState: UsTokenWidgetUiState,
    onNavigateBack: () -> Unit,
    onNavigateToUsToken: () -> Unit,
) {
    // The caller's modifier comes first in the chain, so in map mode the shadow is applied before
    // the white background and padding.
    Column(
        modifier = modifier
            .background(Color.White)
            .padding(top = 10.dp)
            .fillMaxWidth()
    ) {
        BackButton(
            onClicked = onNavigateBack,
            modifier = Modifier.padding(start = 16.dp),
        )

        Row(
            modifier = Modifier,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The toggle shows the current mode and calls the state's callback. Switching modes is
            // left to whatever that callback does.
            DisplayModeButton(
                modifier = Modifier.padding(start = 16.dp),
                mode = state.displayMode,
                onClick = state.onToggleDisplayModeClicked,
            )

            // Takes all spare row width, pushing the badges and token widget to the end of the
            // row.
            Spacer(modifier = Modifier.weight(1f))

            // Minor hack just to keep end padding for both cases. When us token widget is displayed
            // then end padding is driven by us token widget, else we need it manually
            val bookingsWidgetEndPadding = if (usTokenWidgetState.usTokenState != null) 6.dp else 10.dp
            BookingsWidgetBadges(
                modifier = Modifier.padding(end = bookingsWidgetEndPadding),
                state = bookingsWidgetState,
            )

            // Uses the same null check as the badge padding above, so the end spacing stays
            // consistent in both cases.
            if (usTokenWidgetState.usTokenState != null) {
                UsTokenWidget(
                    usTokenWidgetState,
                    onNavigateToUsToken,
                    Modifier,
                    false,
                )
            }
        }
    }
}

/**
 * The when has no else branch. A new sheet type therefore needs its own height here before this
 * compiles.
 */
private fun CarSharingHomeBottomSheetState.getSheetHeight() = when (this) {
    is CarSharingHomeBottomSheetState.Filters -> 168.dp
    is CarSharingHomeBottomSheetState.CarDetails -> 370.dp
}

/**
 * Renders the screen with fixed sample data and a placeholder map, needing no view model or Koin.
 */
@Composable
fun PreviewCarSharingHomeScreen() {

    // remember keeps the same stub map object across recompositions.
    val map = remember {
        object : ForusMap {
            @Composable
            override fun <MarkerType : BaseMarker, OverlayItemType : BaseOverlayItem> invoke(
                state: MapUiState<MarkerType, OverlayItemType>,
                contentPadding: PaddingValues,
                overlayItemContent: @Composable (overlayItem: OverlayItemType, contentModifier: Modifier) -> Unit,
            ) {
                // The stub ignores the map state and overlay content. It only fills a red surface
                // padded by the given content padding, which makes the sheet's padding visible.
                Surface(color = Color.Red) {
                    Box(modifier = Modifier.padding(contentPadding))
                }
            }
        }
    }

    ForusTheme {
        // List mode is paired with a filters sheet, so rule 134 gives the sheet 1.dp here. The
        // token state is non-null, so the token widget shows and the badges get 6.dp end padding.
        CarSharingHomeScreen(
            state = CarSharingHomeUiState(
                displayMode = DisplayMode.List,
                bottomSheetState = CarSharingHomeBottomSheetState.Filters(
                    startDate = "24 august 2023, 12:00",
                    endDate = "31 august 2023, 15:00",
                    onStartDateClicked = {},
                    onEndDateClicked = {},
                    onInfoClicked = {},
                ),
                alertState = null,
                onBackClicked = {},
                datePickerState = null,
                timePickerState = null,
                cars = emptyList(),
                isLoading = false,
                navigationEvent = null,
                onBottomSheetDismissed = {},
                onToggleDisplayModeClicked = {},
                onDisplayMapClicked = {},
            ),
            mapState = MapUiState(
                Location(latLng = LatLng(0.0, 0.0), accuracy = 10f, bearing = 0f),
                Updatable(initialValue = CameraState(location = LatLng(0.0, 0.0), zoom = 0f)),
                {},
                {},
                { _, _ -> },
                {},
                {},
                emptyList(),
                emptyList(),
            ),
            usTokenWidgetState = UsTokenWidgetUiState(
                usTokenState = UsTokenState(
                    showRegistrationBadge = false,
                    tokensText = "9000",
                    progress = 0.5f,
                    collectingEnabled = false,
                    showOnboarding = false,
                    onClick = {},
                ),
                shouldAnimateMinimize = false,
                onAnimationEnded = {}
            ),
            bookingsWidgetState = CarSharingBookingsWidgetUiState(
                groups = listOf(
                    CarSharingBookingGroupState(status = BookingStatus.GENERAL, count = 3, onClicked = {}),
                    CarSharingBookingGroupState(status = BookingStatus.GENERAL, count = 1, onClicked = {}),
                ),
                navigationEvent = null
            ),
            map = map,
            onNavigateToSignUp = {},
            onNavigateToUsToken = {},
            onNavigateToSync = {},
            onNavigateBack = {},
        )
    }
}
