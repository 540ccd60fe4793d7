/*
 * Holds promo screen state: a loading flag, the item rows and a promo-code apply callback.
 */
package com.quasavio.ee.shared.promo.presentation

data class PromoUiState(
    val isLoading: Boolean,
    val items: List<PromoItemUiState>,
    val applyPromoCode: () -> Unit
)
