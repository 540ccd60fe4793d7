/*
 * Tracks a vertical drag-to-reorder gesture over a LazyList, calling back each time the dragged
 * item should trade places with a neighbour. A drag is fed in order through onDragStart, repeated
 * onDrag calls and onDragInterrupted, which share the dragged index, the item as first laid out
 * and the total distance dragged. getElementDisplacement turns that state into how far the dragged
 * item sits from its current slot. checkForOverScroll reports how far it sticks out of the
 * viewport, and after release a settling animation carries the item back to zero offset.
 */
package com.quasavio.ee.trip.ui.route

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Most drag fields are Compose state, so composables that read them recompose as a drag moves.
 */
class DragDropListState(
    val scope: CoroutineScope,
    val lazyListState: LazyListState,
    val firstEnabledIndex: Int = 0,
    private val onSwap: (Int, Int) -> Unit
) {

    var currentIndexOfDraggedItem by mutableStateOf<Int?>(null)

    private var initiallyDraggedElement by mutableStateOf<LazyListItemInfo?>(null)

    private var overScrollJob by mutableStateOf<Job?>(null)

    private var draggedDistance by mutableStateOf(0f)

    private fun getInitialOffsets(): Pair<Int, Int>? {
        return initiallyDraggedElement?.let {
            Pair(it.offset, it.offsetEnd)
        }
    }

    private fun getCurrentElement(): LazyListItemInfo? {
        return currentIndexOfDraggedItem?.let { lazyListState.getVisibleItemInfoFor(it) }
    }

    /**
     * The range is inclusive at both ends, so a y on the boundary between two items matches both,
     * and firstOrNull picks the earlier one.
     */
    fun onDragStart(offset: Offset) {
        lazyListState.layoutInfo.visibleItemsInfo
            .firstOrNull { item ->
                offset.y.toInt() in item.offset..(item.offset + item.size)
            }?.also {
                currentIndexOfDraggedItem = it.index
                initiallyDraggedElement = it
            }
    }

    fun onDragInterrupted() {
        if (currentIndexOfDraggedItem == null) return
        currentIndexOfSettlingItem = currentIndexOfDraggedItem
        // The displacement is read here, before the index is cleared below; afterwards
        // getElementDisplacement would return null and the animation would start at 0.
        settlingAnimation = Animatable(getElementDisplacement() ?: 0f)
        scope.launch {
            settlingAnimation?.animateTo(0f)
            currentIndexOfSettlingItem = null
        }
        draggedDistance = 0f
        currentIndexOfDraggedItem = null
        initiallyDraggedElement = null
        overScrollJob?.cancel()
    }

    /**
     * Where the drag would put the item, minus where its current slot now sits. Example: first at
     * offset 100, dragged 150, now at a slot starting at 200, gives 50.
     */
    fun getElementDisplacement(): Float? {
        return currentIndexOfDraggedItem
            ?.let { lazyListState.getVisibleItemInfoFor(it) }
            ?.let { item -> (initiallyDraggedElement?.offset ?: 0f).toFloat() + draggedDistance - item.offset }
    }

    var settlingAnimation: Animatable<Float, AnimationVector1D>? = null

    var currentIndexOfSettlingItem by mutableStateOf<Int?>(null)

    /**
     * offset.y is a per-event delta, summed into draggedDistance, so the dragged span is always
     * the first layout shifted by the total drag.
     */
    fun onDrag(offset: Offset) {
        if (currentIndexOfDraggedItem == null) return
        draggedDistance += offset.y

        getInitialOffsets()?.let { (draggedStartOffset, draggedEndOffset) ->
            val startOffset = draggedStartOffset + draggedDistance
            val endOffset = draggedEndOffset + draggedDistance


            getCurrentElement()?.let { currentElement ->
                lazyListState.layoutInfo.visibleItemsInfo
                    .filter { item ->
                        item.offsetEnd >= startOffset && item.offset <= endOffset &&
                                currentElement.index != item.index
                    }
                    .firstOrNull { item ->
                        if (startOffset - currentElement.offset > 0) {
                            endOffset > item.offsetEnd
                        } else {
                            // Moving up, only items at or after firstEnabledIndex can be swapped
                            // into.
                            startOffset < item.offset && item.index >= firstEnabledIndex
                        }
                    }?.also { item ->
                        currentIndexOfDraggedItem?.let {
                            onSwap(it, item.index)
                        }
                        // The index now follows the item into its new slot, so later onDrag and
                        // displacement calls measure against that slot.
                        currentIndexOfDraggedItem = item.index
                    }
            }
        }
    }

    /**
     * Dragging down, a positive amount past the viewport end; dragging up, a negative amount
     * before its start; otherwise 0.
     */
    fun checkForOverScroll(): Float {
        return initiallyDraggedElement?.let {
            val startOffset = it.offset + draggedDistance
            val endOffset = it.offsetEnd + draggedDistance
            return@let when {
                draggedDistance > 0 -> (endOffset - lazyListState.layoutInfo.viewportEndOffset).takeIf { diff -> diff > 0 }
                draggedDistance < 0 -> (startOffset - lazyListState.layoutInfo.viewportStartOffset).takeIf { diff -> diff < 0 }
                else -> null
            }
        } ?: 0f
    }
}

/**
 * The item's end edge in the list: offset plus size.
 */
val LazyListItemInfo.offsetEnd: Int
    get() = offset + size

/**
 * The laid-out info of the item at [absoluteIndex], or null when it isn't visible.
 */
fun LazyListState.getVisibleItemInfoFor(absoluteIndex: Int): LazyListItemInfo? =
    layoutInfo.visibleItemsInfo.firstOrNull { it.index == absoluteIndex }

/**
 * Remembers a [DragDropListState] for a list of [itemCount] items; items before
 * [firstDraggableIndex] can't be swapped into. A new count gives a new state.
 */
@Composable
fun rememberDragDropListState(
    itemCount: Int,
    lazyListState: LazyListState = rememberLazyListState(),
    firstDraggableIndex: Int = 0,
    onMove: (Int, Int) -> Unit,
): DragDropListState {
    val scope = rememberCoroutineScope()
    // The state outlives recompositions, so it calls the latest onMove rather than the first one.
    val currentOnMove by rememberUpdatedState(onMove)
    // Any key change builds a fresh state, losing any drag in progress.
    return remember(itemCount, firstDraggableIndex, lazyListState) {
        DragDropListState(
            scope = scope,
            lazyListState = lazyListState,
            firstEnabledIndex = firstDraggableIndex,
            onSwap = { from, to -> currentOnMove(from, to) }
        )
    }
}
