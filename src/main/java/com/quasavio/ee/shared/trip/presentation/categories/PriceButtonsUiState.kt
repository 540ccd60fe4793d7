/*
 * Bundles the enabled flags and click callbacks for a pair of minus and plus buttons; both flags
 * default to disabled.
 */
package com.quasavio.ee.shared.trip.presentation.categories

data class PriceButtonsUiState(
    val minusEnabled: Boolean = false,
    val plusEnabled: Boolean = false,
    val onMinusClick: () -> Unit,
    val onPlusClick: () -> Unit,
)
