/*
 * Returns each category's id unchanged as its key, whatever value that id holds.
 */
package com.quasavio.ee.trip.ui.categories

import com.quasavio.ee.shared.trip.presentation.categories.CategoryUiState

private object CategoriesListKeySelector : (CategoryUiState) -> Any? {
    override fun invoke(category: CategoryUiState): Any? {
        return category.id
    }
}
