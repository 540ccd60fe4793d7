/*
 * Renders the entry at index by passing items[index] to Category.
 */
package com.quasavio.ee.trip.ui.categories

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.quasavio.ee.shared.trip.presentation.categories.CategoryUiState

@Composable
private fun LazyItemScope.CategoriesListItem(
    items: List<CategoryUiState>,
    index: Int
) {
    // An index outside the list bounds throws here before Category runs.
    Category(state = items[index])
}
