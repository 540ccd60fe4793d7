package com.quasavio.ee.trip.ui.categories

import androidx.compose.foundation.lazy.LazyListState

import com.quasavio.ee.shared.trip.presentation.categories.CategoryUiState

/**
 * Scrolls the categories list so the currently selected category (if any) is aligned to [targetOffset].
 */
internal suspend fun scrollToSelectedCategory(
    categories: List<CategoryUiState>,
    lazyListState: LazyListState,
    targetOffset: Int
) {
    val selectedIndex = categories.indexOfFirst(CategoryUiState::selected)
    // With no selected category the list keeps its current position.
    if (selectedIndex == -1) return

    // A negative offset leaves targetOffset pixels before the selected item instead of pushing it
    // past the start.
    lazyListState.animateScrollToItem(
        index = selectedIndex,
        scrollOffset = -targetOffset
    )
}
