/*
 * Events the categories screen sends: selecting or reselecting a category by id, making the
 * request, and opening payment methods.
 */
package com.quasavio.ee.shared.trip.presentation.categories

sealed class CategoriesUiEvent {
    data class OnCategorySelected(val id: Long) : CategoriesUiEvent()
    data class OnCategoryReselected(val id: Long): CategoriesUiEvent()
    data object OnRequestMade : CategoriesUiEvent()

    data object OnOpenPaymentMethods : CategoriesUiEvent()
}
