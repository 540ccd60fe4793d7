/*
 * Builds a route-editing screen in Jetpack Compose with a top bar, a list of waypoints joined by a
 * drawn connector line, and a list of address suggestions that a loading overlay can cover.
 * ListView collects TripRouteUiState from a CommonStateFlow and passes its suggestions, loading
 * flag and callbacks down to the sections below. The waypoint flow is handed to WaypointsList
 * without being collected here, and swap requests come back as two waypoint ids given to
 * state.swapWaypoints. SuggestionsList is public and configurable: it returns to the top when its
 * list changes, can report upward swipes, and can append a choose-on-map row. A preview builds
 * sample state with three waypoints and three suggestions.
 */
package com.quasavio.ee.trip.ui.route

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.Leaf500
import com.quasavio.ee.core_ui.theme.ZombieGrey600
import com.quasavio.ee.core_ui.util.getString
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.feature.location.domain.model.AddressSuggestion
import com.quasavio.ee.shared.feature.location.domain.model.AddressSuggestionType
import com.quasavio.ee.shared.feature.location.presentation.suggestions.SuggestionUiModel
import com.quasavio.ee.shared.feature.location.presentation.trip_route.TripRouteUiState
import com.quasavio.ee.shared.feature.location.presentation.trip_route.WaypointUiModel
import com.quasavio.ee.shared.feature.location.presentation.trip_route.WaypointsUiState
import kotlinx.coroutines.flow.MutableStateFlow

@Composable
fun ListView(
    stateFlow: CommonStateFlow<TripRouteUiState>,
    waypointsFlow: CommonStateFlow<WaypointsUiState>,
    onNavigateUp: () -> Unit,
    onChooseOnMapClicked: () -> Unit,
) {
    // Reading through `by` makes every new emission recompose ListView, so the title, suggestions
    // and loading overlay always reflect the latest state.
    val state by stateFlow.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // When customTitle is null the title falls back to the route_screen_title string resource.
        ForusTopAppBar(
            title = state.customTitle?.getString() ?: stringResource(R.string.route_screen_title),
            onNavigationIconClick = onNavigateUp,
        )

        // Only the ids of the two waypoints are passed on, so the state holder decides how the
        // list is reordered.
        WaypointsSection(waypointsFlow) { from, to ->
            state.swapWaypoints(from.id, to.id)
        }
        // weight(1f) gives this section whatever height remains under the top bar and waypoints,
        // which bounds the LazyColumn inside it.
        SuggestionsSection(
            modifier = Modifier
                .padding(top = 12.dp)
                .weight(1f),
            state.suggestions,
            state.loading,
            state.onSuggestionSelected,
            onChooseOnMapClicked,
        )
    }
}

@Composable
private fun WaypointsSection(
    waypointsFlow: CommonStateFlow<WaypointsUiState>,
    onSwap: (WaypointUiModel, WaypointUiModel) -> Unit,
) {
    // The connector sits at a fixed x of 53dp and stops 33dp short of both the top and bottom
    // edges; for a list 200dp tall it runs from y=33dp to y=167dp.
    val lineXPadding = 53.dp
    val lineTopPadding = 33.dp
    val lineBottomPadding = 33.dp

    WaypointsList(
        waypointsFlow = waypointsFlow,
        onSwap = onSwap,
        // Vertical connector line drawn behind the waypoint rows
        modifier = Modifier.drawBehind {
            // size is the drawing area of the WaypointsList, so the line lengthens as rows are
            // added, and because it is drawn behind, the rows paint over it.
            drawLine(
                color = ZombieGrey600,
                start = Offset(lineXPadding.toPx(), lineTopPadding.toPx()),
                end = Offset(lineXPadding.toPx(), size.height - lineBottomPadding.toPx()),
                strokeWidth = 3.dp.toPx(),
            )
        }
    )
}

@Composable
private fun SuggestionsSection(
    modifier: Modifier = Modifier,
    suggestions: List<SuggestionUiModel>,
    isLoading: Boolean,
    onSuggestionSelected: (SuggestionUiModel) -> Unit,
    onChooseOnMapClicked: () -> Unit,
) {
    // The Box stacks the loading overlay on top of the suggestions list.
    Box(
        modifier = modifier
    ) {
        SuggestionsList(
            suggestions = suggestions,
            onSuggestionSelected = onSuggestionSelected,
            onChooseOnMapClicked = onChooseOnMapClicked,
        )
        // The list stays composed underneath while the overlay fades in and out with isLoading.
        AnimatedVisibility(
            visible = isLoading,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // A white layer at half alpha that fills the section dims the list behind the spinner.
            Box(
                modifier = Modifier
                    .graphicsLayer {
                        alpha = 0.5f
                    }
                    .fillMaxSize()
                    .background(Color.White),
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = Leaf500,
                    strokeWidth = 5.dp,
                )
            }
        }
    }
}

@Composable
fun SuggestionsList(
    modifier: Modifier = Modifier,
    suggestions: List<SuggestionUiModel>,
    scrollEnabled: Boolean = true,
    hasChooseOnMap: Boolean = true,
    onSuggestionSelected: (SuggestionUiModel) -> Unit,
    onChooseOnMapClicked: () -> Unit,
    onSwipeUp: (() -> Unit)? = null,
) {
    // Remembering the state keeps the scroll position across recompositions.
    val listState = rememberLazyListState()

    // Jump back to the top whenever the suggestions change
    LaunchedEffect(suggestions) {
        // The effect restarts only when a list not equal to the previous one arrives, so an equal
        // list does not reset the scroll.
        listState.scrollToItem(0)
    }

    // Pointer handling is added only when onSwipeUp is supplied; otherwise an empty Modifier is
    // used.
    val swipeModifier = onSwipeUp?.let { swipeMod ->
        Modifier.pointerInput(Unit) {
            // Upward drags give negative amounts, so any single drag event that moves more than
            // 10dp upward fires the callback, and one long fast drag can fire it several times.
            val threshold = -10.dp.toPx()
            detectVerticalDragGestures { _, dragAmount ->
                if (dragAmount < threshold) {
                    swipeMod()
                }
            }
        }
    } ?: Modifier

    // The swipe modifier is chained after the caller's modifier and fillMaxSize.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .then(swipeModifier),
        state = listState,
        userScrollEnabled = scrollEnabled,
    ) {
        // The last id suppresses the divider under the final suggestion; with ids 1, 2 and 3,
        // dividers appear under 1 and 2 only. Ids also serve as item keys, so they must be unique,
        // because LazyColumn rejects duplicate keys.
        val last = suggestions.lastOrNull()?.id
        items(suggestions, key = { it.id }) { suggestion ->
            SuggestionItem(
                uiModel = suggestion,
                clickModifier = Modifier.clickable {
                    onSuggestionSelected(suggestion)
                },
                needsDivider = last == null || suggestion.id != last,
            )
        }

        // The choose-on-map row comes after all suggestions and is shown even when the suggestions
        // list is empty.
        if (hasChooseOnMap) {
            item {
                ChooseOnMapItem(
                    modifier = Modifier.clickable(
                        onClick = onChooseOnMapClicked,
                    ),
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun TripRouteScreenPreview() {
    // remember keeps the sample objects stable across preview recompositions.
    val allTextStates = remember {
        // Base text state; the list below keeps one copy with a different placeholder, one with
        // preset text and the base itself.
        val departureTextState = TextFieldUiState(
            null,
            uiTextRaw("Where to?"),
            MutableStateFlow("").cMutableStateFlow(),
            MutableStateFlow(null).cStateFlow(),
        )

        listOf(
            departureTextState.copy(
                placeholder = uiTextRaw("My location"),
            ),
            departureTextState.copy(
                text = MutableStateFlow("Vabaduse väljak").cMutableStateFlow(),
            ),
            departureTextState,
        )
    }

    val waypoints = remember {
        // The other waypoints are copies of this one with ids 2 and 3, their own text states and
        // different button visibility flags.
        val dummy = WaypointUiModel(
            id = 1,
            textFieldState = allTextStates[0],
            onRemoveClicked = {},
            onAddClicked = {},
            makeActive = {},
        )

        listOf(
            dummy,
            dummy.copy(
                id = 2,
                textFieldState = allTextStates[1],
                reorderVisible = true,
                addBtnVisible = true,
            ),
            dummy.copy(
                id = 3,
                textFieldState = allTextStates[2],
                removeBtnVisible = true,
                addBtnVisible = true,
            ),
        )
    }

    val suggestions = remember {
        // The copies below differ only in id and title; the ids must be distinct because the list
        // uses them as keys.
        val dummy = SuggestionUiModel(
            id = 1,
            iconKey = "ic_history_16",
            title = "Rotermanni 8",
            subtitle = "Kesklinn",
            data = AddressSuggestion(null, "Rotermanni 8", "Kesklinn", AddressSuggestionType.Destination),
        )

        listOf(
            dummy,
            dummy.copy(id = 2, title = "Madara 31"),
            dummy.copy(id = 3, title = "Kaubamaja 1"),
        )
    }

    ForusTheme {
        // Each sample value is wrapped in a MutableStateFlow and converted with cStateFlow to
        // match ListView's parameter types, while loading keeps its default.
        ListView(
            stateFlow = MutableStateFlow(
                TripRouteUiState(
                    suggestions = suggestions,
                    onSuggestionSelected = {},
                    swapWaypoints = { _, _ -> },
                )
            ).cStateFlow(),
            waypointsFlow = MutableStateFlow(
                WaypointsUiState(
                    waypoints = waypoints,
                )
            ).cStateFlow(),
            onNavigateUp = {},
            onChooseOnMapClicked = {},
        )
    }
}
