/*
 * Builds the trip route screen in Jetpack Compose: a top bar, the list of waypoints, and a
 * scrollable list of place suggestions that always ends with a "choose on map" entry.
 * TripRouteScreen collects the route state flow and passes its suggestions, loading flag and
 * callbacks down to the sections. The waypoints flow is handed on uncollected to WaypointsList.
 * Waypoint swaps and suggestion picks go back through lambdas held in TripRouteUiState, while
 * navigation and map choice go to the caller's callbacks. A preview feeds the screen three sample
 * waypoints with no-op callbacks.
 */
package com.quasavio.ee.trip.ui.route

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.components.progress.IndeterminateCircularProgressIndicator
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.zombieGrey500
import com.quasavio.ee.core_ui.theme.zombieGrey600
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.feature.location.presentation.suggestions.SuggestionUiModel
import com.quasavio.ee.shared.feature.location.presentation.trip_route.TripRouteUiState
import com.quasavio.ee.shared.feature.location.presentation.trip_route.WaypointUiModel
import com.quasavio.ee.shared.feature.location.presentation.trip_route.WaypointsUiState

import kotlinx.coroutines.flow.MutableStateFlow

@Composable
fun TripRouteScreen(
    stateFlow: CommonStateFlow<TripRouteUiState>,
    waypointsFlow: CommonStateFlow<WaypointsUiState>,
    onNavigateUp: () -> Unit,
    onChooseOnMapClicked: () -> Unit,
) {
    // Reading the delegated state during composition subscribes this composable, so each new
    // emission recomposes the screen with fresh suggestions, loading flag and callbacks.
    val state by stateFlow.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        TripRouteHeader(
            onNavigateUp = onNavigateUp
        )

        // Turns the two waypoint models into their ids for the state's swap function. Because
        // state is a delegated local, the lambda reads its current value when invoked, not the
        // value from when the lambda was built.
        val swapWaypoints = { fromWaypoint: WaypointUiModel, toWaypoint: WaypointUiModel ->
            state.swapWaypoints(fromWaypoint.id, toWaypoint.id)
        }

        WaypointsSection(
            waypointsFlow = waypointsFlow,
            onSwap = swapWaypoints
        )

        // Padding is applied before weight, and weight(1f) gives the suggestions whatever column
        // height the header and waypoints leave, so the list scrolls inside that space instead of
        // pushing content off screen.
        SuggestionsSection(
            modifier = Modifier
                .padding(top = 12.dp)
                .weight(1f),
            suggestions = state.suggestions,
            isLoading = state.loading,
            onSuggestionSelected = state.onSuggestionSelected,
            onChooseOnMapClicked = onChooseOnMapClicked
        )
    }
}

@Composable
private fun WaypointsSection(
    waypointsFlow: CommonStateFlow<WaypointsUiState>,
    onSwap: (fromWaypoint: WaypointUiModel, toWaypoint: WaypointUiModel) -> Unit,
) {
    WaypointsList(
        waypointsFlow = waypointsFlow,
        onSwap = onSwap,
        modifier = Modifier
            .drawBehind {
                // Draws a 3dp connector at x = 53dp from 33dp below the top to 33dp above the
                // bottom. For a 200dp tall list it spans y = 33dp to 167dp. drawBehind paints it
                // before the rows, so the rows cover it where they overlap. Below 66dp of height,
                // the end point lies above the start.
                drawLine(
                    color = zombieGrey600,
                    start = Offset(
                        x = 53.dp.toPx(),
                        y = 33.dp.toPx()
                    ),
                    end = Offset(
                        x = 53.dp.toPx(),
                        y = size.height - 33.dp.toPx()
                    ),
                    strokeWidth = 3.dp.toPx()
                )
            }
    )
}

@Composable
private fun SuggestionsSection(
    modifier: Modifier = Modifier,
    suggestions: List<SuggestionUiModel>,
    isLoading: Boolean,
    onSuggestionSelected: (suggestions: SuggestionUiModel) -> Unit,
    onChooseOnMapClicked: () -> Unit,
) {
    // The Box stacks its children, so the loading veil declared second draws over the list.
    Box(
        modifier = modifier
    ) {
        SuggestionsList(
            suggestions = suggestions,
            onSuggestionSelected = onSuggestionSelected,
            onChooseOnMapClicked = onChooseOnMapClicked
        )
        // The list stays composed underneath while the veil fades in and out, so its scroll
        // position is kept through loading.
        AnimatedVisibility(
            visible = isLoading,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            FakeForusProgressIndicator()
        }
    }
}

@Composable
private fun SuggestionsList(
    modifier: Modifier = Modifier,
    suggestions: List<SuggestionUiModel>,
    onSuggestionSelected: (suggestions: SuggestionUiModel) -> Unit,
    onChooseOnMapClicked: () -> Unit,
) {
    // Remembered so the scroll position survives recompositions that don't change the suggestions.
    val scrollState = rememberScrollState()

    // Keyed on the list, so the effect restarts and jumps to the top only when a list that is not
    // equal to the previous one arrives. An equal list leaves the scroll where it is.
    LaunchedEffect(suggestions) {
        scrollState.scrollTo(0)
    }

    Column(
        modifier = modifier
            .verticalScroll(
                state = scrollState
            )
    ) {
        // Each suggestion, the last one included, is followed by an inset divider. SuggestionItem
        // is told needsDivider = false and this loop draws the divider itself. The divider after
        // the last suggestion also separates it from the map entry.
        suggestions.forEach { suggestion ->
            SuggestionItem(
                clickModifier = Modifier.clickable {
                    onSuggestionSelected(suggestion)
                },
                uiModel = suggestion,
                needsDivider = false
            )
            Divider(
                modifier = Modifier.padding(
                    horizontal = 36.dp
                ),
                color = zombieGrey500
            )
        }
        // Shown even when there are no suggestions, so the user can still pick a place on the map.
        ChooseOnMapItem(
            modifier = Modifier.clickable(onClick = onChooseOnMapClicked)
        )
    }
}

@Preview
@Composable
private fun TripRouteScreenPreview() {
    // Remembered so the preview builds its sample fields once. The other two fields are data-class
    // copies of one base, so any property not replaced in a copy still points to the same object
    // as the base.
    val textFields = remember {
        val suggestionTextField = TextFieldUiState(
            null,
            uiTextRaw("Where to?"),
            cMutableStateFlow(MutableStateFlow("")),
            cStateFlow(MutableStateFlow(null))
        )
        listOf(
            suggestionTextField.copy(
                placeholder = uiTextRaw("My location")
            ),
            suggestionTextField.copy(
                text = cMutableStateFlow(MutableStateFlow("Vabaduse väljak"))
            ),
            suggestionTextField
        )
    }

    // Ids 1 to 3 keep the sample waypoints distinct for the swap callback, which works on ids.
    val waypoints = remember {
        val waypoint = WaypointUiModel(
            id = 1,
            textFieldState = textFields[0],
            onRemoveClicked = {},
            onAddClicked = {},
            makeActive = {}
        )
        // The first waypoint has no reorder or remove controls; the others have both, the last
        // one also the add button.
        listOf(
            waypoint,
            waypoint.copy(
                id = 2,
                textFieldState = textFields[1],
                reorderVisible = true,
                removeBtnVisible = true
            ),
            waypoint.copy(
                id = 3,
                textFieldState = textFields[2],
                reorderVisible = true,
                addBtnVisible = true,
                removeBtnVisible = true
            )
        )
    }

    // Only the two lambdas are given to TripRouteUiState, so suggestions and the loading flag keep
    // that class's defaults.
    ForusTheme {
        TripRouteScreen(
            stateFlow = cStateFlow(
                flow = MutableStateFlow(
                    TripRouteUiState(
                        swapWaypoints = { _, _ -> },
                        onSuggestionSelected = {}
                    )
                )
            ),
            waypointsFlow = cStateFlow(
                flow = MutableStateFlow(
                    WaypointsUiState(
                        waypoints = waypoints
                    )
                )
            ),
            onNavigateUp = {},
            onChooseOnMapClicked = {}
        )
    }
}

@Composable
private fun TripRouteHeader(
    onNavigateUp: () -> Unit,
) {
    ForusTopAppBar(
        title = stringResource(R.string.route_screen_title),
        onNavigationIconClick = onNavigateUp
    )
}

/**
 * A white veil with a spinner, drawn over the suggestions while they load.
 */
@Composable
private fun FakeForusProgressIndicator() {
    // Fills the suggestions Box, and its half-transparent white lets the list show through while
    // the spinner sits centred on top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White.copy(alpha = 0.5f)),
        contentAlignment = Alignment.Center
    ) {
        IndeterminateCircularProgressIndicator()
    }
}
