/*
 * Shows waypoints in a LazyColumn that the user cannot scroll directly, and lets the user drag
 * rows to reorder them. Its height springs toward the item count times WaypointItemHeight. Drag
 * gestures update a drag-drop list state, which reports moves as an old and a new index; those
 * indices are turned into the two waypoint models passed to onSwap. While a dragged row is pushed
 * past an edge, a coroutine scrolls the list by code. Each row is shifted vertically by the drag
 * displacement, or by the settling animation after release.
 */
package com.quasavio.ee.trip.ui.route

import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.feature.location.presentation.trip_route.WaypointUiModel
import com.quasavio.ee.shared.feature.location.presentation.trip_route.WaypointsUiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Composable
fun WaypointsList(
    waypointsFlow: CommonStateFlow<WaypointsUiState>,
    onSwap: (WaypointUiModel, WaypointUiModel) -> Unit,
    modifier: Modifier = Modifier
) {
    val waypointsState = waypointsFlow.collectAsState()
    val state by waypointsState

    val coroutineScope = rememberCoroutineScope()
    val waypoints = state.waypoints

    val firstEnabledWaypointIndex = remember(waypoints) {
        // Clamped to at least 1. For example, [disabled, enabled] gives 1. An enabled first item
        // gives 0, which is raised to 1. An all-disabled list gives -1, which is also raised to 1.
        waypoints.indexOfFirst { !it.disabled }.coerceAtLeast(1)
    }
    // The lambda reads state.waypoints when it is called, not the captured waypoints, so indices
    // resolve against the latest list even though the remember keys ignore list changes.
    val reordering = remember(onSwap, waypointsState) {
        { index: Int, newIndex: Int ->
            onSwap.invoke(state.waypoints[index], state.waypoints[newIndex])
        }
    }
    val dragDropListState = rememberDragDropListState(
        waypoints.size,
        firstDraggableIndex = firstEnabledWaypointIndex,
        onMove = reordering
    )
    // Each WaypointItem receives this state as a delegate. Drags start and move only while it is
    // true.
    val dragAllowed = remember { mutableStateOf(false) }
    // For example, four waypoints give four times WaypointItemHeight; a change in count makes the
    // spring below animate toward the new value.
    val targetListHeight = remember(waypoints.size) { WaypointItemHeight * waypoints.size }
    val listHeight by animateDpAsState(
        targetValue = targetListHeight,
        animationSpec = spring(stiffness = 400f, visibilityThreshold = Dp.VisibilityThreshold),
        label = "listHeight"
    )
    val focusAllowed = remember { mutableStateOf(false) }
    // Holds the running auto-scroll coroutine. A new over-scroll check happens only when no job is
    // active, so scrolls never overlap.
    val overScrollJob = remember { mutableStateOf<Job?>(null) }
    LazyColumn(
        modifier = modifier
            .height(listHeight)
            .pointerInput(dragDropListState) {
                detectDragGestures(
                    onDragStart = { offset ->
                        if (dragAllowed.value && dragDropListState.currentIndexOfSettlingItem == null)
                            dragDropListState.onDragStart(offset)
                    },
                    onDragEnd = { dragDropListState.onDragInterrupted() },
                    onDragCancel = { dragDropListState.onDragInterrupted() },
                    onDrag = { change, dragAmount ->
                        if (dragAllowed.value && dragDropListState.currentIndexOfSettlingItem == null) {
                            // Consuming the change marks this drag as handled by this gesture
                            // detector.
                            change.consume()

                            dragDropListState.onDrag(dragAmount)

                            // Auto-scroll while the dragged item is pushed past the list edge
                            if (overScrollJob.value?.isActive != true) {
                                // A non-zero result starts a coroutine that scrolls the list by
                                // that amount.
                                val startOffset = dragDropListState.checkForOverScroll()
                                if (startOffset != 0f) {
                                    overScrollJob.value = coroutineScope.launch {
                                        dragDropListState.lazyListState.scrollBy(startOffset)
                                    }
                                } else {
                                    overScrollJob.value?.cancel()
                                }
                            }
                        }
                    },
                )
            },
        state = dragDropListState.lazyListState,
        userScrollEnabled = false
    ) {
        // Rows are keyed by waypoint id, so placement animations follow the same waypoint after a
        // swap.
        itemsIndexed(
            items = state.waypoints,
            key = { _, item -> item.id },
        ) { index, waypoint ->
            val dragging = dragDropListState.currentIndexOfDraggedItem

            WaypointItem(
                waypoint = waypoint,
                position = when (index) {
                    // With a single waypoint, index 0 is also the last index, and this branch
                    // wins, giving START.
                    0 -> WaypointPosition.START
                    state.waypoints.lastIndex -> WaypointPosition.END
                    else -> WaypointPosition.MIDDLE
                },
                focusAllowed = focusAllowed.value,
                dragAllowedDelegate = dragAllowed,
                modifier = when (index) {
                    // The dragged row skips placement animation; its position comes only from the
                    // translation set below.
                    dragging -> Modifier
                    else -> Modifier.animateItemPlacement()
                }.graphicsLayer {
                    translationY = when (index) {
                        dragDropListState.currentIndexOfDraggedItem -> dragDropListState.getElementDisplacement() ?: 0f
                        // After release, the dropped row follows the settling animation's value,
                        // or 0 if no animation exists.
                        dragDropListState.currentIndexOfSettlingItem -> {
                            val settlingAnimation = dragDropListState.settlingAnimation
                            settlingAnimation?.value ?: 0f
                        }

                        else -> {
                            0f
                        }
                    }
                }
            )
            // Runs once when each row first enters composition. Rows composed before any effect
            // has run receive false; after that, focusAllowed stays true for every row.
            LaunchedEffect(Unit) { focusAllowed.value = true }
        }
    }
}
