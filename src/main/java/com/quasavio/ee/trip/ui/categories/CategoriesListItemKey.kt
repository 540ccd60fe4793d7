/*
 * Turns a per-item key function into an index-based one by applying key to items[index]; the index
 * must be in range.
 */
package com.quasavio.ee.trip.ui.categories

import com.quasavio.ee.shared.trip.presentation.categories.CategoryUiState

private class CategoriesListItemKey(
    private val key: (CategoryUiState) -> Any?,
    private val items: List<CategoryUiState>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
