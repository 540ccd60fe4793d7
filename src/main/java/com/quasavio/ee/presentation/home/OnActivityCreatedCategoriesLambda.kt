/*
 * Passes each CategoriesUiEvent to the fragment's handler, suspending for as long as that handler
 * does.
 */
package com.quasavio.ee.presentation.home

import com.quasavio.ee.shared.trip.presentation.categories.CategoriesUiEvent

private class OnActivityCreatedCategoriesLambda(
    private val fragment: HomeFragment,
) {
    suspend operator fun invoke(event: CategoriesUiEvent) {
        fragment.handleCategoriesUiEvent(event)
    }
}
