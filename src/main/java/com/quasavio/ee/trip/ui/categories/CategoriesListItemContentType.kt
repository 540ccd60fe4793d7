/*
 * Turns a per-item content-type function into an index-based one by applying contentType to
 * items[index]; an out-of-range index throws.
 */
package com.quasavio.ee.trip.ui.categories

import com.quasavio.ee.shared.trip.presentation.categories.CategoryUiState

private class CategoriesListItemContentType(
    private val contentType: (CategoryUiState) -> Any?,
    private val items: List<CategoryUiState>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
