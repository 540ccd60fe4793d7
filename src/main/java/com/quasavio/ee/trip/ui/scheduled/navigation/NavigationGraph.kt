/*
 * Builds a nested navigation graph for scheduling a trip. It has a date-time picker, a route
 * picker, a create-trip form and a list of scheduled trips. The picked time moves between screens
 * as the selectedTs query argument, where 0 stands for no time. The route configuration and the
 * submitted waypoints move through one SharedViewModel object, which is created when the graph is
 * built. In create mode the path runs date-time, route, then create-trip, and create-trip pops the
 * first two off. Each screen's view-model events are collected in a LaunchedEffect and turned into
 * navigation calls.
 */
package com.quasavio.ee.trip.ui.scheduled.navigation

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.navOptions
import androidx.navigation.navigation
import com.quasavio.ee.map.contract.ForusMap
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.feature.location.domain.model.Waypoint
import com.quasavio.ee.shared.feature.location.presentation.trip_route.TripRouteConfig
import com.quasavio.ee.shared.feature.location.presentation.trip_route.TripRouteUiEvent
import com.quasavio.ee.shared.feature.location.presentation.trip_route.TripRouteViewModel
import com.quasavio.ee.shared.trip.domain.model.ScheduledAddress
import com.quasavio.ee.shared.trip.presentation.scheduled.add.CreateScheduledTripConfig
import com.quasavio.ee.shared.trip.presentation.scheduled.add.CreateScheduledTripUiEvent
import com.quasavio.ee.shared.trip.presentation.scheduled.add.CreateScheduledTripViewModel
import com.quasavio.ee.shared.trip.presentation.scheduled.datetime.ScheduledTripDateTimeUiState
import com.quasavio.ee.shared.trip.presentation.scheduled.datetime.ScheduledTripDateTimeViewModel
import com.quasavio.ee.shared.trip.presentation.scheduled.list.ScheduledTripsUiEvent
import com.quasavio.ee.shared.trip.presentation.scheduled.list.ScheduledTripsViewModel
import com.quasavio.ee.trip.ui.route.RouteScreen
import com.quasavio.ee.trip.ui.scheduled.add.ScheduledTripDateTimeScreen
import com.quasavio.ee.trip.ui.scheduled.add.ScheduledTripScreen
import com.quasavio.ee.trip.ui.scheduled.list.ScheduledTripsScreen
import kotlinx.coroutines.flow.Flow
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf

/**
 * Bare route prefixes. Every destination except the trips list registers its prefix plus a
 * selectedTs query argument, so a popUpTo call must name that full pattern, placeholder included,
 * to match an entry.
 */
private const val TripsRoutePattern = "scheduled/trips"
private const val DateTimeRoutePattern = "scheduled/datetime"
private const val RouteRoutePattern = "scheduled/route"
private const val CreateTripRoutePattern = "scheduled/create"
/**
 * The only public route in this file. Navigating to it enters the nested graph rather than a
 * single screen.
 */
const val ScheduledTripsGraphRoutePattern = "scheduled"

/**
 * Query key for the scheduled time in milliseconds. The date-time and route destinations read the
 * value 0 back as no time (null).
 */
private const val selectedTsArg = "selectedTs"
/**
 * Saved-state key set to true on the previous back-stack entry when a route is submitted while no
 * time is set.
 */
private const val waypointsUpdatedArg = "waypointsUpdated"

fun NavController.navigateToScheduledTripsGraph(
    navOptions: NavOptions? = null
) {
    navigate(ScheduledTripsGraphRoutePattern, navOptions)
}

fun NavGraphBuilder.scheduledTripsGraph(
    navController: NavController,
    onOsBackPressFlow: Flow<Unit>,
    onNavigateUp: () -> Unit
) {

    navigation(
        startDestination = DateTimeRoutePattern,
        route = ScheduledTripsGraphRoutePattern
    ) {
        // Constructed directly and captured by the navigate-to-route lambda and by the route and
        // create-trip destinations, so what one destination writes the next one reads. The route
        // reads routeConfig, and create-trip reads waypointsResult.
        val sharedViewModel = SharedViewModel()
        tripsScreen(
            onNavigateUp = onNavigateUp
        )
        // Date-time moves forward through onNavigateToRoute only in create mode. The route then
        // always starts with an empty waypoint list and no location, with the picked time carried
        // along as ts.
        dateTimeScreen(
            navController = navController,
            onNavigateUp = { navController.navigateUp() },
            onNavigateToRoute = { ts, screenTitle ->
                navController.navigateToRoute(
                    sharedViewModel = sharedViewModel,
                    ts = ts,
                    customTitle = screenTitle,
                    waypoints = listOfNotNull(),
                    location = null
                )
            }
        )
        routeScreen(
            navController = navController,
            onNavigateUp = { navController.navigateUp() },
            onNavigateToCreateTrip = { ts, waypoints -> navController.navigateToCreateTrip(ts, waypoints) },
            sharedViewModel = sharedViewModel
        )
        // Unlike date-time and route, which pop with navController.navigateUp(), create-trip
        // leaves through the graph caller's onNavigateUp.
        createTripScreen(
            onNavigateUp = onNavigateUp,
            onNavigateToDateTime = { navController.navigateToDateTime(it) },
            onNavigateToAddCreditCard = {},
            onNavigateToCreditCardDetails = {},
            onNavigateToRideReason = {},
            onNavigateToTrips = {
                navController.navigateToTrips()
            },
            sharedViewModel = sharedViewModel
        )
    }
}

private fun NavController.navigateToDateTime(ts: Long?) {
    // A null time is encoded as 0, which the date-time destination turns back into null. So
    // navigateToDateTime(null) opens create mode, and navigateToDateTime(5000) opens edit mode
    // with 5000 passed to its view model.
    this.navigate("$DateTimeRoutePattern?$selectedTsArg=${ts ?: 0L}")
}

private fun NavGraphBuilder.dateTimeScreen(
    navController: NavController,
    onNavigateUp: () -> Unit,
    onNavigateToRoute: (Long, UiText) -> Unit
) {
    composable(
        route = "$DateTimeRoutePattern?$selectedTsArg={$selectedTsArg}",
        arguments = listOf(navArgument(selectedTsArg) { type = NavType.LongType; defaultValue = 0L })
    ) { backStackEntry ->
        val ts = backStackEntry.arguments?.getLong(selectedTsArg)
            ?.let { if (it != 0L) it else null }
        // Koin uses these parameters only when it first creates the view model for this back-stack
        // entry. remember(ts) keeps the parameter lambda stable across recompositions.
        val vm = koinViewModel<ScheduledTripDateTimeViewModel>(
            parameters = remember(ts) { { parametersOf(ts) } }
        )
        val dateTimeState by vm.stateFlow.collectAsState()
        // Edit mode is chosen only by whether a nonzero time came in.
        val isEdit = ts != null
        ScheduledTripDateTimeScreen(
            state = dateTimeState,
            isEditMode = isEdit,
            onNavigateUp = onNavigateUp,
            onContinueClick = dateTimeScreenAction(isEdit, navController, onNavigateUp, onNavigateToRoute, dateTimeState)
        )
    }
}

private fun NavController.navigateToRoute(
    sharedViewModel: SharedViewModel,
    ts: Long?,
    customTitle: UiText?,
    waypoints: List<Waypoint>,
    location: LatLng?
) {
    // Written before navigate so the route destination finds it on its first composition. The
    // title comes from the date-time screen, and the remaining literal values are passed to
    // TripRouteConfig unchanged.
    sharedViewModel.routeConfig = TripRouteConfig(
        customTitle,
        2,
        "trip_route_placeholder_pickup",
        "trip_route_placeholder_where_to",
        waypoints,
        location,
        1
    )
    navigate("$RouteRoutePattern?$selectedTsArg=$ts")
}

private fun NavGraphBuilder.routeScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel,
    onNavigateUp: () -> Unit,
    onNavigateToCreateTrip: (Long, List<Waypoint>) -> Unit
) {
    composable(
        route = "$RouteRoutePattern?$selectedTsArg={$selectedTsArg}",
        arguments = listOf(navArgument(selectedTsArg) { type = NavType.LongType })
    ) { backStackEntry ->
        val ts = backStackEntry.arguments?.getLong(selectedTsArg)
            ?.let { if (it != 0L) it else null }
        // Read at composition time. Only the value present when the view model is first created
        // for this entry reaches it.
        val routeConfig = sharedViewModel.routeConfig
        val vm = koinViewModel<TripRouteViewModel>(key = null) {
            parametersOf(routeConfig)
        }
        val uiState by vm.stateFlow.collectAsState()
        val mapState by vm.mapStateFlow.collectAsState()
        val map: ForusMap = koinInject()
        RouteScreen(
            map = map,
            routeUiStateFlow = vm.stateFlow,
            selectedWaypointsFlow = vm.waypointsFlow,
            uiState = uiState,
            mapState = mapState,
            onNavigateUp = onNavigateUp
        )

        // Keyed on Unit, so events are collected once per time this entry enters composition. The
        // collection is cancelled when the entry leaves composition.
        LaunchedEffect(Unit) {
            routeScreenEffect(vm, ts, sharedViewModel, onNavigateToCreateTrip, navController, onNavigateUp)
        }
    }
}

private fun NavController.navigateToCreateTrip(
    datetimeTs: Long,
    waypoints: List<Waypoint>,
) {
    navigate(
        "$CreateTripRoutePattern?$selectedTsArg=$datetimeTs",
        navOptions {
            // Popping the date-time pattern inclusively also removes the route entry above it.
            // Back from create-trip therefore skips both screens.
            popUpTo("$DateTimeRoutePattern?$selectedTsArg={$selectedTsArg}") {
                inclusive = true
            }
        }
    )
}

private fun NavGraphBuilder.createTripScreen(
    sharedViewModel: SharedViewModel,
    onNavigateUp: () -> Unit,
    onNavigateToDateTime: (Long?) -> Unit,
    onNavigateToAddCreditCard: () -> Unit,
    onNavigateToCreditCardDetails: (Long) -> Unit,
    onNavigateToRideReason: (Long) -> Unit,
    onNavigateToTrips: () -> Unit
) {
    composable(
        route = "$CreateTripRoutePattern?$selectedTsArg={$selectedTsArg}",
        arguments = listOf(navArgument(selectedTsArg) { type = NavType.LongType })
    ) { backStackEntry ->
        val ts = requireNotNull(backStackEntry.arguments?.getLong(selectedTsArg))

        // The waypoints picked on the route screen become the trip's addresses
        val config = CreateScheduledTripConfig(
            ts,
            sharedViewModel.waypointsResult.map {
                // Only the street, coordinates and place id of each waypoint's address are kept.
                // An empty waypointsResult gives an empty address list.
                val address = it.address
                ScheduledAddress(address.street, address.latLng, address.placeId)
            }
        )
        // The config is rebuilt on every composition, but only the one in use when Koin first
        // creates the view model for this entry takes effect.
        val vm = koinViewModel<CreateScheduledTripViewModel>(key = null) {
            parametersOf(config)
        }
        val state by vm.stateFlow.collectAsState()
        ScheduledTripScreen(
            state = state,
            onNavigateUp = onNavigateUp,
            onNavigateToAddCreditCard = onNavigateToAddCreditCard
        )

        LaunchedEffect(Unit) {
            createTripEffect(
                vm = vm,
                onNavigateUp = onNavigateUp,
                onNavigateToDateTime = onNavigateToDateTime,
                onNavigateToTrips = onNavigateToTrips,
                onNavigateToCreditCardDetails = onNavigateToCreditCardDetails,
                onNavigateToRideReason = onNavigateToRideReason
            )
        }
    }
}

private fun NavController.navigateToTrips() {
    // A plain navigate with no popUpTo, so the create-trip entry stays on the back stack beneath
    // the list.
    navigate(route = TripsRoutePattern)
}

private fun NavGraphBuilder.tripsScreen(onNavigateUp: () -> Unit) {
    composable(route = TripsRoutePattern) {
        val vm = koinViewModel<ScheduledTripsViewModel>()
        val state by vm.stateFlow.collectAsState()
        ScheduledTripsScreen(
            state = state,
            onNavigateUp = onNavigateUp
        )

        LaunchedEffect(Unit) {
            tripsScreenEffect(vm, onNavigateUp)
        }
    }
}

/**
 * Continue on the date-time screen: when creating, goes on to the route with the picked time and
 * its title; when editing, replaces the create-trip entry with one for the new time (the picked
 * waypoints stay in the shared view model).
 */
private fun dateTimeScreenAction(
    isEdit: Boolean,
    navController: NavController,
    onNavigateUp: () -> Unit,
    onNavigateToRoute: (Long, UiText) -> Unit,
    state: ScheduledTripDateTimeUiState
): () -> Unit = {
    if (isEdit) {
        // state is the value captured when this lambda was built in the latest composition, so the
        // time sent is the one shown then. Popping the create-trip pattern inclusively removes the
        // old create-trip entry along with this date-time entry above it. For example, picking
        // 9000 over 5000 leaves a single create-trip?selectedTs=9000 in their place, rebuilt from
        // the same waypointsResult.
        navController.navigate(
            "$CreateTripRoutePattern?$selectedTsArg=${state.selectedDateTimeMs}",
            navOptions {
                popUpTo("$CreateTripRoutePattern?$selectedTsArg={$selectedTsArg}") {
                    inclusive = true
                }
            }
        )
    } else {
        onNavigateToRoute(state.selectedDateTimeMs, state.dateTimeTitle)
    }
}

/**
 * Handles the route screen's events until it leaves composition. A submitted route is kept in the
 * shared view model; with a time it goes on to create the trip, without one it goes back and marks
 * the previous entry's waypoints as updated.
 */
private suspend fun routeScreenEffect(
    vm: TripRouteViewModel,
    ts: Long?,
    sharedViewModel: SharedViewModel,
    onNavigateToCreateTrip: (Long, List<Waypoint>) -> Unit,
    navController: NavController,
    onNavigateUp: () -> Unit
) {
    // ts decides the branch of every submit. A time from the date-time step continues to
    // create-trip, while no time sends the result back to the previous entry.
    vm.eventFlow.collect { event ->
        when (event) {
            is TripRouteUiEvent.OnSubmit -> {
                sharedViewModel.waypointsResult = event.waypoints
                if (ts != null) {
                    onNavigateToCreateTrip(ts, event.waypoints)
                } else {
                    // The flag is written before navigating up, so it is already in the previous
                    // entry's saved state when that entry returns. Nothing is written if there is
                    // no previous entry.
                    navController.previousBackStackEntry?.savedStateHandle?.set(waypointsUpdatedArg, true)
                    onNavigateUp()
                }
            }
            // The scheduled flow has no pickup confirmation step.
            is TripRouteUiEvent.OnPickupConfirmationRequest -> Unit
        }
    }
}

/**
 * Maps each create-trip event one-to-one onto the callbacks passed in. Back uses the graph
 * caller's onNavigateUp, and a date-time request passes the event's time through, which reopens
 * the date-time screen in edit mode when that time is nonzero.
 */
private suspend fun createTripEffect(
    vm: CreateScheduledTripViewModel,
    onNavigateUp: () -> Unit,
    onNavigateToDateTime: (Long?) -> Unit,
    onNavigateToTrips: () -> Unit,
    onNavigateToCreditCardDetails: (Long) -> Unit,
    onNavigateToRideReason: (Long) -> Unit
) {
    vm.eventFlow.collect { event ->
        when (event) {
            CreateScheduledTripUiEvent.OnNavigateBack -> onNavigateUp()
            CreateScheduledTripUiEvent.OnNavigateToScheduledTrips -> onNavigateToTrips()
            is CreateScheduledTripUiEvent.OnNavigateToDateTime -> onNavigateToDateTime(event.selectedDateTimeMs)
            is CreateScheduledTripUiEvent.OnNavigateToCreditCardDetails -> onNavigateToCreditCardDetails(event.cardId)
            is CreateScheduledTripUiEvent.OnNavigateToRideReason -> onNavigateToRideReason(event.companyId)
        }
    }
}

private suspend fun tripsScreenEffect(
    vm: ScheduledTripsViewModel,
    onNavigateUp: () -> Unit
) {
    vm.eventFlow.collect { event ->
        when (event) {
            // The trips list reports only a back event, which leaves through the graph caller's
            // onNavigateUp.
            ScheduledTripsUiEvent.OnNavigateBack -> onNavigateUp()
        }
    }
}
