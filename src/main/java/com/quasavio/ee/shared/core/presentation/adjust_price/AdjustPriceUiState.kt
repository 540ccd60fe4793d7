/*
 * Texts, enabled flags and click handlers for a minus/plus price stepper; handlers have no
 * defaults.
 */
package com.quasavio.ee.shared.core.presentation.adjust_price

data class AdjustPriceUiState(
    val priceText: String = "",
    val minusEnabled: Boolean = false,
    val minusText: String = "",
    val plusEnabled: Boolean = false,
    val plusText: String = "",
    val onMinusClick: () -> Unit,
    val onPlusClick: () -> Unit,
)
